/*
 * Checked exception that carries an alert message, and optionally an underlying cause, and passes
 * both straight to Exception.
 */
package com.quaretro.plugin050.exception;

public class NbTriesExceededException extends Exception {
	public NbTriesExceededException(String alertMessage) {
		super(alertMessage);
	}

	public NbTriesExceededException(String alertMessage, Throwable cause) {
		super(alertMessage, cause);
	}
}
