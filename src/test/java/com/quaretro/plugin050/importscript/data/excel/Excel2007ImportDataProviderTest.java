/*
 * Writes a small .xlsx workbook into a temporary folder before each test and reads it back through
 * Excel2007ImportDataProvider, which must be initialized before use. The document sheet has a
 * label row, a row of column codes, two data rows around a blank one, and a column with no code.
 * The tests check record counts, indexes and fields, failures for an unknown sheet, and the raw
 * rows of an ExcelSheet.
 */
package com.quaretro.plugin050.importscript.data.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaretro.plugin050.importscript.data.batchImport.ImportData;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataIterator;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataProviderRuntimeException;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Excel2007ImportDataProviderTest {

    private Excel2007ImportDataProvider provider;

    @BeforeEach
    void writeWorkbook(@TempDir Path folder) throws Exception {
        Path file = folder.resolve("import.xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream output = Files.newOutputStream(file)) {
            workbook.createSheet("folder");
            Sheet documents = workbook.createSheet("document");
            row(documents, 0, "Identifiant", "Titre", null, "Contenu");
            // The codes in the second row become the field keys; text after a line break is not
            // part of the key, so "title\nrequis" gives title.
            row(documents, 1, "id", "title\nrequis", null, "content\ntype=filename:hash");
            row(documents, 2, "D1", "Premier", null, "/tmp/a.txt");
            // A row holding only empty or whitespace text counts as blank and gives no record.
            row(documents, 3, "", " ", null, "");
            Row numbers = row(documents, 4, "D2", null, null, "/tmp/b.txt");
            // A numeric cell is read as text, so 12 comes back as "12".
            numbers.createCell(1).setCellValue(12);
            workbook.write(output);
        }
        provider = new Excel2007ImportDataProvider(file.toFile());
        provider.initialize();
    }

    @Test
    void recordsOfASchemaTypeSkipBlankRows() {
        // Sheets are listed in workbook order; the empty folder sheet is still a schema type, with
        // zero records.
        assertEquals(List.of("folder", "document"), provider.getAvailableSchemaTypes());
        assertEquals(0, provider.size("folder"));
        assertEquals(2, provider.size("document"));

        List<ImportData> records = new ArrayList<>();
        ImportDataIterator iterator = provider.newDataIterator("document");
        iterator.forEachRemaining(records::add);

        // Record indexes are sheet row indexes, so the blank row 3 leaves a gap between 2 and 4.
        assertEquals(2, records.get(0).getIndex());
        assertEquals("D1", records.get(0).getLegacyId());
        // The column with no code gives no field, so only id, title and content appear.
        assertEquals(Map.of("id", "D1", "title", "Premier", "content", "/tmp/a.txt"), records.get(0).getFields());
        assertEquals(4, records.get(1).getIndex());
        assertEquals("12", records.get(1).getFields().get("title"));
    }

    @Test
    void missingSchemaTypeFails() {
        // An unknown sheet name throws instead of giving zero or null.
        assertThrows(ImportDataProviderRuntimeException.class, () -> provider.size("container"));
        assertThrows(ImportDataProviderRuntimeException.class, () -> provider.getExcelSheet("container"));
    }

    @Test
    void sheetRowsHaveOneCellPerColumnEmptyOnesIncluded() {
        ExcelSheet sheet = provider.getExcelSheet("document");

        // The last row index, 4, plus one: the blank row is counted.
        assertEquals(5, sheet.getRows());
        List<ExcelCell> codes = sheet.getRow(1);
        // Four cells, up to the last written column, with the unwritten column 2 included as empty
        // text.
        assertEquals(4, codes.size());
        assertEquals("", codes.get(2).getContents());
        assertEquals("content\ntype=filename:hash", codes.get(3).getContents());
        // Row 5 was never written, so its list is empty rather than null.
        assertTrue(sheet.getRow(5).isEmpty());
    }

    private static Row row(Sheet sheet, int index, String... values) {
        Row row = sheet.createRow(index);
        for (int column = 0; column < values.length; column++) {
            // A null value leaves no cell at all, unlike an empty string, which writes an empty
            // text cell as in row 3.
            if (values[column] != null) {
                row.createCell(column).setCellValue(values[column]);
            }
        }
        return row;
    }
}
