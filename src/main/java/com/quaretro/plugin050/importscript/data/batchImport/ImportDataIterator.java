/*
 * Iterates over import records, exposing their options and a close step.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

import java.util.Iterator;

public interface ImportDataIterator extends Iterator<ImportData> {

	ImportDataOptions getOptions();

	void close();
}
