/*
 * Runs the program from its main method against a local QuaretroServer, feeding it typed console
 * answers. The run goes from a first start with no configuration file, through the web sign-in,
 * the choice of import file and copy folder, to an import, and then checks what was saved in the
 * configuration. A second test checks the folders that buildAppStructure makes. The first test
 * shares the working folder's configurations/config.properties with the program, so it deletes
 * that file before the run and reads it after.
 */
package com.quaretro.plugin050;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretro.plugin050.TestSupport.Console;
import com.quaretro.plugin050.importscript.ExcelFileImporter;
import com.quaretro.plugin050.util.ImportConfigurationsManager;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import quaretro.QuaretroServer;

/**
 * A new user's first start, through the program's menus, against the stand-in server; the program's folders.
 */
@Timeout(120)
class ImportClientMainTest {

    @Test
    void firstStartThenImportFromTheMenus() throws Exception {
        // Tokens live 3600 seconds, so with the 120-second timeout no token comes near the minute
        // before expiry at which it would be refreshed.
        QuaretroServer server = TestSupport.startServer(3600);
        // System.err is saved here and put back in finally, so whatever error stream the run
        // leaves in place does not outlive the test.
        PrintStream err = System.err;
        Path configFile = Paths.get("configurations", "config.properties");
        Path folder = Paths.get("menus").toAbsolutePath();
        Path copies = folder.resolve("copies");
        // The folder and the configuration file are removed first, so each run is a first start
        // with no saved settings.
        FileUtils.deleteDirectory(folder.toFile());
        Files.createDirectories(copies);
        Files.createDirectories(Paths.get("configurations"));
        Files.deleteIfExists(configFile);
        Path document = Files.writeString(folder.resolve("menus.txt"), "menus");
        // One folder row with no parent and one document row in that folder, whose content is the
        // text file written just above.
        Path importFile = TestSupport.importFile(folder.resolve("menus.xlsx"),
                new String[][]{{"menus-dossier", null, "Dossier"}},
                new String[][]{{"menus-1", "menus-dossier", "Document", document.toString()}});

        // The answers given to the constructor are the first lines the program reads: the server
        // host and the port the server picked.
        try (Console console = new Console("localhost", String.valueOf(server.getPort()))) {
            ImportClientMain.main(new String[0]);
            // The program prints a sign-in address and waits; opening it with a GET completes the
            // sign-in as a browser would.
            TestSupport.open(console.await(TestSupport.SIGN_IN_ADDRESS).group());
            // All answers are queued at once and each read takes the next line, so their order
            // must match the order of the menus' prompts.
            console.type("3",                                     // Informations du serveur
                    "1", "2", "1", "1", importFile.toString(),    // Client d'importation, source file
                    "2", "1", copies.toString(), "3", "3",         // copy folder, back to the main menu
                    "1", "1", "quaretro", "3");                    // Client d'importation again, import
            // Each await searches only after the previous match, so these three checks also fix
            // the order in which the lines are printed.
            console.await(Pattern.compile("Adresse du serveur: " + TestSupport.address(server) + "\\s+Menu principal"));
            console.await(Pattern.compile("Les enregistrements ont été importés avec succès"));
            console.await(Pattern.compile("Menu principal"));
        } finally {
            System.setErr(err);
            server.stop();
        }

        assertFalse(Files.readString(configFile).contains("null"));
        // Reading the file back through ImportConfigurationsManager checks that what the menus
        // saved is enough to rebuild an importer.
        ExcelFileImporter importer = new ExcelFileImporter(new ImportConfigurationsManager().loadConfigFile(configFile.toString()));
        assertEquals(importFile.toString(), importer.getImportFilePath());
        // The validation copy goes into the chosen copy folder and is named from the import file's
        // base name: menus.xlsx gives menus.validation.xlsx.
        assertEquals(copies.resolve("menus.validation.xlsx").toFile(), importer.createValidationFile());
    }

    @Test
    void buildAppStructureMakesTheProgramFolders() throws Exception {
        Path root = Paths.get("structure").toAbsolutePath();
        FileUtils.deleteDirectory(root.toFile());
        Files.createDirectories(root);

        ImportClientMain.buildAppStructure(root.toString());

        for (String folder : List.of("bin", "configurations", "data")) {
            assertTrue(Files.isDirectory(root.resolve(folder)), folder);
        }
        // The configuration file is created but left empty, at zero bytes.
        assertEquals(0, Files.size(root.resolve("configurations/config.properties")));
    }
}
