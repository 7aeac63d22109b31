/*
 * Unchecked error for a server that can't be reached, built bare or around its cause.
 */
package com.quaretro.plugin050.importscript.exceptions;

/**
 * The server can't be reached.
 */
public class ServerUnavailableException extends RuntimeException {

	public ServerUnavailableException() {
		super();
	}

	public ServerUnavailableException(Throwable cause) {
		super(cause);
	}
}
