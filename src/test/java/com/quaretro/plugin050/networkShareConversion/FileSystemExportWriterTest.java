/*
 * Tests the export of a directory tree into an xlsx import file against a local server that one
 * instance serves for the whole class. Before each test, the share is rebuilt as a root folder
 * with two top-level folders, each holding one subfolder and one text file. The first test drives
 * the console program through its menu: it saves the settings, then exports into data/. The other
 * two tests build FileSystemConverter and FileSystemExportWriter directly. All three tests read
 * results back through records, which indexes each sheet's records by title.
 */
package com.quaretro.plugin050.networkShareConversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretro.plugin050.TestSupport;
import com.quaretro.plugin050.TestSupport.Console;
import com.quaretro.plugin050.importscript.data.batchImport.ImportData;
import com.quaretro.plugin050.importscript.data.excel.Excel2007ImportDataProvider;
import com.quaretro.plugin050.networkShareConversion.ui.NetworkShareExportProgram;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import quaretro.QuaretroServer;

/**
 * The export of a network share into an import file, with the retention rules of the stand-in server:
 * through NetworkShareExportProgram's menu as ImportClientMain runs it, and by its classes.
 */
@Timeout(60)
class FileSystemExportWriterTest {

    private static QuaretroServer server;
    /**
     * Made absolute so that the strings built from it match absolute paths: the saved root path,
     * the console message and each document's content.
     */
    private final Path share = Paths.get("export", "partage").toAbsolutePath();

    @BeforeAll
    static void startServer() throws IOException {
        // Started once for the class, so anything the server keeps in memory carries from one test
        // to the next.
        server = TestSupport.startServer(3600);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void makeShare() throws IOException {
        // Wiping first keeps leftovers of an earlier run out of the expected folder sets; Commons
        // IO returns quietly when the directory is missing.
        FileUtils.deleteDirectory(share.toFile());
        // Each top-level name starts with X and three digits, so it matches the category
        // expression used in the first test.
        Files.createDirectories(share.resolve("X100 Finances/Budget 2026"));
        Files.createDirectories(share.resolve("X200 RH/Dossiers"));
        Files.writeString(share.resolve("X100 Finances/Budget 2026/budget.txt"), "budget");
        Files.writeString(share.resolve("X200 RH/Dossiers/cv.txt"), "cv");
    }

    @Test
    void categoriesAreTheFoldersMatchingTheRegularExpression() throws Exception {
        // The program's settings file, its template and its data directory are all taken relative
        // to the working directory.
        Path configFile = Paths.get("configurations", "config.properties");
        Path template = Paths.get("bin", "TEMPLATE");
        Files.createDirectories(configFile.getParent());
        Files.createDirectories(Paths.get("data"));
        // An empty settings file means the menu starts with nothing set, so the saved file holds
        // only what is typed below.
        Files.writeString(configFile, "");
        // A template that is already in place is kept as it is.
        if (Files.notExists(template)) {
            Files.createDirectories(template.getParent());
            Files.copy(TestSupport.BASEDIR.resolve("bin/TEMPLATE"), template);
        }
        Path exported;
        try (Console console = new Console()) {
            new NetworkShareExportProgram(TestSupport.signIn(server, console));
            // All inputs are queued before main runs; the first path does not exist and must be
            // rejected before the share is asked for again.
            console.type("2", "1", share.resolve("absent").toString(), share.toString(), // Configurations, modify
                    "UA1", "1", "^X\\d{3}",                                            // unit, regular expression
                    "1", "3");                                                          // export, back
            NetworkShareExportProgram.main(null);
            console.await(Pattern.compile(Pattern.quote(share.resolve("absent") + " n'est pas un chemin valide")));
            // Group 1 is the line after the message; \R matches any line break, so the platform's
            // separator does not matter.
            exported = Paths.get(console.await(Pattern.compile("Fichier d'importation généré:\\R(.+)")).group(1));
        }
        assertTrue(exported.startsWith(Paths.get("data").toAbsolutePath()), exported.toString());
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(configFile)) {
            properties.load(reader);
        }
        // Properties is a Hashtable, so equality means exactly these four entries; the expression
        // is stored unescaped, as ^X\d{3}.
        assertEquals(Map.of("export.root_path", share.toString(), "export.administrative_unit", "UA1",
                "export.use_category_regex", "true", "export.category_regex", "^X\\d{3}"), properties);

        Map<String, Map<String, Map<String, Object>>> records = records(exported.toFile());

        Map<String, Map<String, Object>> folders = records.get("folder");
        // Folders that match the expression become categories and are not records, so only the
        // root and the two subfolders remain.
        assertEquals(Set.of("partage", "Budget 2026", "Dossiers"), folders.keySet());
        // The subfolder takes the code its top-level folder matched; its retention rule is the one
        // the server gives for that category.
        assertRecord(folders.get("Budget 2026"), "category", "X100", "retentionRule", "R1", "administrativeUnit", "UA1");
        assertRecord(folders.get("Dossiers"), "category", "X200", "retentionRule", "R4");
        // Its matched parent is not exported, so it has no parentId.
        assertNull(folders.get("Budget 2026").get("parentId"));
        assertNull(folders.get("partage").get("retentionRule"));

        Map<String, Object> budget = records.get("document").get("budget.txt");
        // A document points to its folder's generated id and carries the file's absolute path as
        // content.
        assertRecord(budget, "folder", folders.get("Budget 2026").get("id"),
                "content", share.resolve("X100 Finances/Budget 2026/budget.txt").toString());
    }

    @Test
    void everyFolderTakesTheDefaultCategory() throws Exception {
        FileSystemExportConfig exportConfig = exportConfig();
        exportConfig.setUseCategoryRegex(false);
        exportConfig.setDefaultCategory("X110");

        Map<String, Map<String, Object>> folders = export(exportConfig).get("folder");

        // With no expression, every directory, the root included, becomes a folder record.
        assertEquals(Set.of("partage", "X100 Finances", "Budget 2026", "X200 RH", "Dossiers"), folders.keySet());
        for (Map<String, Object> folder : folders.values()) {
            assertRecord(folder, "category", "X110", "retentionRule", "R3");
        }
        // The hierarchy is kept: the subfolder's parentId is its parent's id.
        assertEquals(folders.get("X100 Finances").get("id"), folders.get("Budget 2026").get("parentId"));
        // A second export writes to the same output file and finds the same two files.
        assertEquals(2, export(exportConfig).get("document").size());
    }

    @Test
    void aTemplateThatIsNoWorkbookStopsTheExport() throws Exception {
        // A zip archive, as a spreadsheet of another format is, but no xlsx workbook
        File template = new File("export", "TEMPLATE.ods");
        // The archive has a single, empty entry, so it holds none of the parts of an xlsx
        // workbook.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(template.toPath()))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
        }
        FileSystemExportConfig exportConfig = exportConfig();
        exportConfig.setUseCategoryRegex(false);
        exportConfig.setDefaultCategory("X110");
        File output = new File("export", "partage_EXPORT.xlsx");
        // Removed beforehand, so the check below proves the failed export wrote nothing.
        Files.deleteIfExists(output.toPath());

        try (Console console = new Console()) {
            FileSystemConverter converter = new FileSystemConverter(exportConfig, TestSupport.signIn(server, console));
            // On a template it cannot read, the writer returns null and prints the template's file
            // name.
            assertNull(new FileSystemExportWriter(converter, template).exportFileSystem(output));
            assertTrue(console.output().contains("Impossible de lire le fichier TEMPLATE.ods"), console.output());
        }
        assertFalse(output.exists());
    }

    /**
     * Leaves the category settings to each test.
     */
    private FileSystemExportConfig exportConfig() {
        FileSystemExportConfig exportConfig = new FileSystemExportConfig();
        exportConfig.setRootPath(share.toString());
        exportConfig.setAdministrativeUnit("UA1");
        return exportConfig;
    }

    // Exports the share as NetworkShareExportProgram does, then reads the file's records
    private Map<String, Map<String, Map<String, Object>>> export(FileSystemExportConfig exportConfig) throws Exception {
        try (Console console = new Console()) {
            FileSystemConverter converter = new FileSystemConverter(exportConfig, TestSupport.signIn(server, console));
            // Every call writes export/partage_EXPORT.xlsx, replacing the file from an earlier
            // call.
            return records(new FileSystemExportWriter(converter, TestSupport.BASEDIR.resolve("bin/TEMPLATE").toFile())
                    .exportFileSystem(new File("export", "partage_EXPORT.xlsx")));
        }
    }

    // The records of an exported file, by sheet and title
    private static Map<String, Map<String, Map<String, Object>>> records(File exported) throws Exception {
        Excel2007ImportDataProvider provider = new Excel2007ImportDataProvider(exported);
        // Must run before any schema type or iterator is asked for.
        provider.initialize();
        Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
        for (String type : provider.getAvailableSchemaTypes()) {
            records.put(type, new HashMap<>());
            // Each sheet's records are keyed by their title field, so of two records with one
            // title only the last is kept; here every folder and file name is distinct.
            provider.newDataIterator(type).forEachRemaining((ImportData record) ->
                    records.get(type).put((String) record.getFields().get("title"), record.getFields()));
        }
        provider.close();
        return records;
    }

    /**
     * Takes code and value pairs, such as "category", "X110"; an odd count throws on the last
     * index, and a missing code compares as null.
     */
    private static void assertRecord(Map<String, Object> record, Object... codesAndValues) {
        for (int i = 0; i < codesAndValues.length; i += 2) {
            assertEquals(codesAndValues[i + 1], record.get(codesAndValues[i]), codesAndValues[i] + " of " + record);
        }
    }
}
