package com.quaretro.plugin050.importscript.data.excel;

public class ExcelCell {

    private final String contents;

    public ExcelCell(String contents) {
        this.contents = contents;
    }

    /**
     * @return the cell's text, "" for an empty cell
     */
    public String getContents() {
        return contents;
    }
}
