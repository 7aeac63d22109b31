/*
 * Unchecked exception with only a message; callers need not declare it.
 */
package com.quaretro.plugin050.importscript.data.batchImport;

public class NoSuchRecordException extends RuntimeException {

	public NoSuchRecordException(String message) {
		super(message);
	}
}
