package com.quaretro.plugin050.exception;

public class NbTriesExceededException extends Exception {
	public NbTriesExceededException(String alertMessage) {
		super(alertMessage);
	}
}
