package com.quaretro.plugin050.importscript;

/**
 * A cell of the import file: its column (x), its row (y) and its value.
 */
public class CellContent {

    private final int x;
    private final int y;
    private final String cellValue;

    public CellContent(int x, int y, String cellValue) {
        this.x = x;
        this.y = y;
        this.cellValue = cellValue;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getCellValue() {
        return cellValue;
    }
}
