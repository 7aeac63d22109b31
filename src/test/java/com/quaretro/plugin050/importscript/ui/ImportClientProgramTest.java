/*
 * Runs the import client's menu through ImportClientProgram.main against a local QuaretroServer
 * that is started once for the class. Before each test it signs in anew with a fresh Console. Each
 * test writes its own import file and text files under import/<test name> and points the
 * configuration file at them. It then types the menu choices and checks the printed output, the
 * log file data/log.txt and the recovery file of uploaded files. The Console is closed after each
 * test to put back System.in and System.out.
 */
package com.quaretro.plugin050.importscript.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretro.plugin050.TestSupport;
import com.quaretro.plugin050.TestSupport.Console;
import com.quaretro.plugin050.importscript.ExcelFileImporter;
import com.quaretro.plugin050.importscript.HttpConfigurations;
import com.quaretro.plugin050.importscript.exceptions.BatchImportSocketQuaretroServicesRuntimeException.BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;
import org.junit.jupiter.api.Timeout;

import quaretro.QuaretroServer;

/**
 * The import client's menu, run as ImportClientMain runs it, against the stand-in server.
 */
@Timeout(120)
class ImportClientProgramTest {

    private static final String SUCCESS = "Les enregistrements ont été importés avec succès";
    private static final Path LOG_FILE = Paths.get("data", "log.txt");
    private static QuaretroServer server;

    private Console console;
    private HttpConfigurations config;
    private Path folder;
    private String prefix;
    private Path recoveryFile;

    @BeforeAll
    static void startServer() throws IOException {
        server = TestSupport.startServer(3600);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void signIn(TestInfo test) throws Exception {
        // The test method's name prefixes the folders and record ids, so tests don't collide on
        // disk or on the server.
        prefix = test.getTestMethod().get().getName();
        folder = Paths.get("import", prefix).toAbsolutePath();
        FileUtils.deleteDirectory(folder.toFile());
        Files.createDirectories(folder);
        Files.createDirectories(Paths.get("data"));
        Files.createDirectories(Paths.get("configurations"));
        console = new Console();
        config = TestSupport.signIn(server, console);
        config.setCollection("quaretro");
        // The recovery file's name carries the host and port, for example
        // Recuperation.localhost.8080 for port 8080; it is deleted so uploads from an earlier run
        // don't count.
        recoveryFile = Paths.get("data", "Recuperation.localhost." + server.getPort());
        Files.deleteIfExists(recoveryFile);
    }

    @AfterEach
    void closeConsole() {
        console.close();
    }

    @Test
    void importsTheRecordsAfterUploadingTheirFiles() throws Exception {
        writeImportFile(true, prefix + "-dossier");

        String output = runImport();

        // [2/2] shows that both documents' files were uploaded, and the recovery file is gone
        // after a complete import.
        assertTrue(output.contains("[2/2]"), output);
        assertTrue(output.contains(SUCCESS), output);
        assertFalse(Files.exists(recoveryFile));
    }

    @Test
    void onlyBlankRowsAreLeftOutOfTheImportableFile() throws Exception {
        Path importFile = writeImportFile(true, prefix + "-dossier");
        XSSFWorkbook workbook;
        try (InputStream input = Files.newInputStream(importFile)) {
            workbook = new XSSFWorkbook(input);
        }
        // The last document's first cell left blank, then a row of blank cells
        Sheet documents = workbook.getSheet("document");
        // Row 3 loses its id but keeps its title, so it isn't blank and must stay; row 4 holds
        // only an empty cell and must be dropped.
        documents.getRow(3).getCell(0).setBlank();
        documents.createRow(4).createCell(1);
        try (OutputStream output = Files.newOutputStream(importFile)) {
            workbook.write(output);
        }

        String importable = new ExcelFileImporter(config).writeImportableFile(List.of());

        try (XSSFWorkbook written = new XSSFWorkbook(new File(importable))) {
            // Last row index 3: the created row 4 was dropped, and the row with only a blank id
            // was kept.
            assertEquals(3, written.getSheet("document").getLastRowNum());
            assertEquals("Second", written.getSheet("document").getRow(3).getCell(2).getStringCellValue());
        }
    }

    @Test
    void anUnauthorizedAnswerIsReported() throws Exception {
        writeImportFile(true, prefix + "-dossier");
        // Replacing the signed-in token makes the server refuse the import, which must surface as
        // the unauthorized exception.
        config.setRefreshableTokenValue("jeton-inconnu");

        assertThrows(BatchImportSocketQuaretroServicesRuntimeException_UnauthorizedAccess.class, this::runImport);
        // The refusal must not be reported as the server giving no answer.
        assertFalse(console.output().contains("Aucune réponse du serveur"), console.output());
    }

    @Test
    void missingFileStopsTheImportUnlessMissingFilesAreSkipped() throws Exception {
        writeImportFile(false, prefix + "-dossier");

        String output = runImport();
        assertTrue(output.contains("Fichier manquant à la ligne 3"), output);
        // The missing file stops the run before any document content is uploaded.
        assertFalse(output.contains("Importation du contenu des documents"), output);

        // With missing files skipped, only the first file is uploaded ([1/2], never [2/2]), the
        // import still succeeds, and the skipped document and its path are logged.
        config.setSkipMissingFiles(true);
        output = runImport();
        assertTrue(output.contains("[1/2]") && !output.contains("[2/2]"), output);
        assertTrue(output.contains(SUCCESS), output);
        assertTrue(Files.readString(LOG_FILE).contains("Document " + prefix + "-2 : " + folder.resolve("b.txt")));
    }

    @Test
    void filesOfTheRecoveryFileAreNotUploadedAgain() throws Exception {
        writeImportFile(true, prefix + "-dossier");
        // An import that stopped once the files were uploaded
        ExcelFileImporter interrupted = new ExcelFileImporter(config);
        interrupted.readAlreadyUploadedFile();
        interrupted.uploadContent();
        assertTrue(Files.exists(recoveryFile));

        String output = runImport();

        // Both files are found in the recovery file and not uploaded again; once the import
        // succeeds, the recovery file is deleted.
        assertEquals(2, StringUtils.countMatches(output, "Déjà téléversé"), output);
        assertTrue(output.contains(SUCCESS), output);
        assertFalse(Files.exists(recoveryFile));
    }

    @Test
    void validationErrorsAreShownAndLogged() throws Exception {
        // The documents point at a folder id that no folder row defines, so validation fails and
        // nothing is uploaded.
        writeImportFile(true, "inconnu");

        String output = runImport();

        assertTrue(output.contains("Des erreurs de validation sont survenues"), output);
        assertTrue(output.contains("'inconnu'"), output);
        assertTrue(Files.readString(LOG_FILE).contains("'inconnu'"));
        assertFalse(output.contains("Importation du contenu des documents"), output);
    }

    // One folder and two documents in the folder named, whose files are written (the second one if asked)
    private Path writeImportFile(boolean secondFileExists, String documentsFolder) throws Exception {
        Path first = Files.writeString(folder.resolve("a.txt"), "premier " + prefix);
        Path second = folder.resolve("b.txt");
        if (secondFileExists) {
            Files.writeString(second, "second " + prefix);
        }
        Path importFile = TestSupport.importFile(folder.resolve("import.xlsx"),
                new String[][]{{prefix + "-dossier", null, "Dossier"}},
                new String[][]{{prefix + "-1", documentsFolder, "Premier", first.toString()},
                               {prefix + "-2", documentsFolder, "Second", second.toString()}});
        // Points the program's configuration file at this server and this import file.
        Files.writeString(config.getConfigFile().toPath(), "server.host=localhost\nserver.port=" + server.getPort()
                + "\nimport.filePath=" + importFile + "\n");
        return importFile;
    }

    // Chooses "1. Lancer l'importation des contenus", then "3. Retour au menu principal"
    private String runImport() throws Exception {
        // Only output printed after this offset belongs to this run, so a second runImport in one
        // test sees only its own output.
        int start = console.output().length();
        console.type("1", "3");
        // The program is built with the configuration before the static main is called with null
        // arguments.
        new ImportClientProgram(config);
        ImportClientProgram.main(null);
        return console.output().substring(start);
    }
}
