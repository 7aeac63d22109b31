/*
 * Loads a whole .xlsx workbook into memory with POI and serves each sheet, named after a schema
 * type, as a list of ImportData records. initialize must run before any other method, since every
 * read goes through the workbook it loads; close releases it. Each call to size or newDataIterator
 * reads the sheet again: it takes the codes from row 1 and then turns each non-blank row from row
 * 2 on into a map of code to cell text. getExcelSheet gives the same sheet for reading raw rows as
 * text.
 */
package com.quaretro.plugin050.importscript.data.excel;

import com.quaretro.plugin050.importscript.data.batchImport.ImportData;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataIterator;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataOptions;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataProvider;
import com.quaretro.plugin050.importscript.data.batchImport.ImportDataProviderRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the records of an Excel 2007 (.xlsx) import file: one sheet per schema type, row 0 holds labels,
 * row 1 the column codes (the header's text before any line break) and the records start at row 2.
 */
public class Excel2007ImportDataProvider implements ImportDataProvider {

    /**
     * Row indexes are 0-based, so the codes sit on the sheet's second row and the data starts on
     * its third.
     */
    private static final int CODES_ROW = 1;
    private static final int FIRST_DATA_ROW = 2;

    private final File file;
    /**
     * One formatter serves every read and is handed to Excel2007Sheet, so cells read the same
     * everywhere: as the text Excel would show rather than the raw value.
     */
    private final DataFormatter formatter = new DataFormatter();
    /**
     * Null until initialize runs, and every other method reads it.
     */
    private Workbook workbook;

    public Excel2007ImportDataProvider(File file) {
        this.file = file;
    }

    @Override
    public void initialize() {
        // The stream is closed once the workbook is built, because WorkbookFactory.create reads
        // the input into memory.
        try (InputStream inputStream = new FileInputStream(file)) {
            workbook = WorkbookFactory.create(inputStream);
        } catch (IOException e) {
            // The IOException is turned into an unchecked error that names the file and carries
            // the cause's message.
            throw new ImportDataProviderRuntimeException("Cannot read " + file + ": " + e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            // A failure while closing is ignored.
            workbook.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public List<String> getAvailableSchemaTypes() {
        List<String> types = new ArrayList<>();
        // Sheets come in workbook order, so the types follow the tab order of the file.
        for (Sheet sheet : workbook) {
            types.add(sheet.getSheetName());
        }
        return types;
    }

    @Override
    public int size(String type) {
        // Counts by reading every record of the sheet, so it costs a full read; blank rows are not
        // counted.
        return readRecords(type).size();
    }

    @Override
    public ImportDataIterator newDataIterator(String type) {
        // The records are read in full up front and the iterator walks that list. That is why
        // close has nothing to release, and why getOptions gives new default options on each call.
        Iterator<ImportData> records = readRecords(type).iterator();
        return new ImportDataIterator() {
            @Override
            public boolean hasNext() {
                return records.hasNext();
            }

            @Override
            public ImportData next() {
                return records.next();
            }

            @Override
            public ImportDataOptions getOptions() {
                return new ImportDataOptions();
            }

            @Override
            public void close() {
            }
        };
    }

    public ExcelSheet getExcelSheet(String type) {
        return new Excel2007Sheet(getSheet(type), formatter);
    }

    private Sheet getSheet(String type) {
        Sheet sheet = workbook.getSheet(type);
        if (sheet == null) {
            // A missing sheet is an error rather than an empty result.
            throw new ImportDataProviderRuntimeException("No sheet '" + type + "' in " + file.getName());
        }
        return sheet;
    }

    private List<ImportData> readRecords(String type) {
        Sheet sheet = getSheet(type);
        // A value is tied to its code by column position: the value in column 3 goes under the
        // code read from column 3 of row 1.
        List<String> codes = readCodes(sheet.getRow(CODES_ROW));
        List<ImportData> records = new ArrayList<>();
        // getLastRowNum is a 0-based, inclusive index. If it is 4, rows 2, 3 and 4 are read,
        // giving at most 3 records; a sheet with only its two header rows gives none.
        for (int rowIndex = FIRST_DATA_ROW; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            Map<String, Object> fields = new LinkedHashMap<>();
            // A missing row gives an empty map, and cells to the right of the last code are not
            // read.
            for (int column = 0; row != null && column < codes.size(); column++) {
                String value = formatter.formatCellValue(row.getCell(column));
                // A cell under a blank code, or whose text is blank, is left out, so a record
                // holds only filled fields.
                if (!codes.get(column).isEmpty() && !value.isBlank()) {
                    fields.put(codes.get(column), value);
                }
            }
            // Blank rows are skipped
            if (!fields.isEmpty()) {
                // The index stored is the sheet row, for example 2 for the first data row, not the
                // record's position in the list.
                records.add(new ImportData(rowIndex, fields));
            }
        }
        return records;
    }

    private List<String> readCodes(Row codesRow) {
        List<String> codes = new ArrayList<>();
        // getLastCellNum is one past the last cell, so every column up to it is read. A missing
        // row 1 gives no codes, and then no row yields fields.
        for (int column = 0; codesRow != null && column < codesRow.getLastCellNum(); column++) {
            String header = formatter.formatCellValue(codesRow.getCell(column));
            // A header reading "title", a line break, then "Title of the folder" gives the code
            // "title"; a header with no line break is used whole, trimmed.
            codes.add(StringUtils.substringBefore(header, "\n").trim());
        }
        return codes;
    }
}
