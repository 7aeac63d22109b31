/*
 * Exposes how many rows a sheet has and the cells of one row, chosen by index.
 */
package com.quaretro.plugin050.importscript.data.excel;

import java.util.List;

public interface ExcelSheet {

    int getRows();

    List<ExcelCell> getRow(int rowIndex);
}
