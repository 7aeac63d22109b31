package com.quaretro.plugin050.importscript.exceptions;

/**
 * A file's hash could not be computed.
 */
public class HashingServiceException extends Exception {

	public HashingServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
