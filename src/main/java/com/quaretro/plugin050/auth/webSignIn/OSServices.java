/*
 * Contract for building and running a command that opens a path.
 */
package com.quaretro.plugin050.auth.webSignIn;

public interface OSServices {

	String getOpenCommand(String representation, String path);

	void runCommand(String command);
}
