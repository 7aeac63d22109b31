package com.quaretro.plugin050.importscript.data.excel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * A sheet of an Excel 2007 (.xlsx) workbook, read as text.
 */
public class Excel2007Sheet implements ExcelSheet {

    private final Sheet sheet;
    private final DataFormatter formatter;

    public Excel2007Sheet(Sheet sheet, DataFormatter formatter) {
        this.sheet = sheet;
        this.formatter = formatter;
    }

    @Override
    public int getRows() {
        return sheet.getLastRowNum() + 1;
    }

    /**
     * @return one cell per column from column 0, empty cells included; an empty list for a row that isn't there
     */
    @Override
    public List<ExcelCell> getRow(int rowIndex) {
        List<ExcelCell> cells = new ArrayList<>();
        Row row = sheet.getRow(rowIndex);
        for (int column = 0; row != null && column < row.getLastCellNum(); column++) {
            cells.add(new ExcelCell(formatter.formatCellValue(row.getCell(column))));
        }
        return cells;
    }
}
