/*
 * Unchecked error raised when import data can't be read.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

public class ImportDataProviderRuntimeException extends RuntimeException {

	public ImportDataProviderRuntimeException(String message) {
		super(message);
	}
}
