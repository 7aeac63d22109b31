package com.quaretro.plugin050.networkShareConversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaretro.plugin050.TestSupport;
import com.quaretro.plugin050.TestSupport.Console;
import com.quaretro.plugin050.importscript.data.batchImport.ImportData;
import com.quaretro.plugin050.importscript.data.excel.Excel2007ImportDataProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import quaretro.QuaretroServer;

/**
 * The export of a network share into an import file, with the retention rules of the stand-in server.
 */
@Timeout(60)
class FileSystemExportWriterTest {

    private static QuaretroServer server;
    private final Path share = Paths.get("export", "partage").toAbsolutePath();

    @BeforeAll
    static void startServer() throws IOException {
        server = TestSupport.startServer(3600);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void makeShare() throws IOException {
        FileUtils.deleteDirectory(share.toFile());
        Files.createDirectories(share.resolve("X100 Finances/Budget 2026"));
        Files.createDirectories(share.resolve("X200 RH/Dossiers"));
        Files.writeString(share.resolve("X100 Finances/Budget 2026/budget.txt"), "budget");
        Files.writeString(share.resolve("X200 RH/Dossiers/cv.txt"), "cv");
    }

    @Test
    void categoriesAreTheFoldersMatchingTheRegularExpression() throws Exception {
        FileSystemExportConfig exportConfig = exportConfig();
        exportConfig.setUseCategoryRegex(true);
        exportConfig.setCategoryRegex("^X\\d{3}");

        Map<String, Map<String, Map<String, Object>>> exported = export(exportConfig);

        Map<String, Map<String, Object>> folders = exported.get("folder");
        assertEquals(Set.of("partage", "Budget 2026", "Dossiers"), folders.keySet());
        assertRecord(folders.get("Budget 2026"), "category", "X100", "retentionRule", "R1", "administrativeUnit", "UA1");
        assertRecord(folders.get("Dossiers"), "category", "X200", "retentionRule", "R4");
        assertNull(folders.get("Budget 2026").get("parentId"));
        assertNull(folders.get("partage").get("retentionRule"));

        Map<String, Object> budget = exported.get("document").get("budget.txt");
        assertRecord(budget, "folder", folders.get("Budget 2026").get("id"),
                "content", share.resolve("X100 Finances/Budget 2026/budget.txt").toString());
    }

    @Test
    void everyFolderTakesTheDefaultCategory() throws Exception {
        FileSystemExportConfig exportConfig = exportConfig();
        exportConfig.setUseCategoryRegex(false);
        exportConfig.setDefaultCategory("X110");

        Map<String, Map<String, Object>> folders = export(exportConfig).get("folder");

        assertEquals(Set.of("partage", "X100 Finances", "Budget 2026", "X200 RH", "Dossiers"), folders.keySet());
        for (Map<String, Object> folder : folders.values()) {
            assertRecord(folder, "category", "X110", "retentionRule", "R3");
        }
        assertEquals(folders.get("X100 Finances").get("id"), folders.get("Budget 2026").get("parentId"));
        assertEquals(2, export(exportConfig).get("document").size());
    }

    private FileSystemExportConfig exportConfig() {
        FileSystemExportConfig exportConfig = new FileSystemExportConfig();
        exportConfig.setRootPath(share.toString());
        exportConfig.setAdministrativeUnit("UA1");
        return exportConfig;
    }

    // Exports the share as NetworkShareExportProgram does, then reads the file's records by sheet and title
    private Map<String, Map<String, Map<String, Object>>> export(FileSystemExportConfig exportConfig) throws Exception {
        try (Console console = new Console()) {
            FileSystemConverter converter = new FileSystemConverter(exportConfig, TestSupport.signIn(server, console));
            File exported = new FileSystemExportWriter(converter, TestSupport.BASEDIR.resolve("bin/TEMPLATE").toFile())
                    .exportFileSystem(new File("export", "partage_EXPORT.xlsx"));

            Excel2007ImportDataProvider provider = new Excel2007ImportDataProvider(exported);
            provider.initialize();
            Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();
            for (String type : provider.getAvailableSchemaTypes()) {
                records.put(type, new HashMap<>());
                provider.newDataIterator(type).forEachRemaining((ImportData record) ->
                        records.get(type).put((String) record.getFields().get("title"), record.getFields()));
            }
            provider.close();
            return records;
        }
    }

    private static void assertRecord(Map<String, Object> record, Object... codesAndValues) {
        for (int i = 0; i < codesAndValues.length; i += 2) {
            assertEquals(codesAndValues[i + 1], record.get(codesAndValues[i]), codesAndValues[i] + " of " + record);
        }
    }
}
