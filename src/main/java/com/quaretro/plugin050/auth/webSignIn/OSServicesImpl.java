/*
 * Builds a platform-specific command that opens a path with the system's default handler, and
 * launches such commands. getOpenCommand returns null on unrecognized systems, which runCommand
 * skips.
 */
package com.quaretro.plugin050.auth.webSignIn;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public class OSServicesImpl implements OSServices {

	@Override
	public String getOpenCommand(String representation, String path) {
		String openCommand;
		if (SystemUtils.IS_OS_WINDOWS) {
			openCommand = getWindowsOpenCommand(representation, path);
		} else if (SystemUtils.IS_OS_LINUX) {
			openCommand = getLinuxOpenCommand(representation, path);
		} else if (SystemUtils.IS_OS_MAC) {
			openCommand = getMacOpenCommand(representation, path);
		} else {
			openCommand = null;
		}
		return openCommand;
	}

	@Override
	public void runCommand(String command) {
		// Null or blank commands, including the null from an unrecognized OS, are ignored.
		if (StringUtils.isNotBlank(command)) {
			try {
				executeCommand(command);
			} catch (IOException e) {
				// Wrapped unchecked because the interface method declares no IOException.
				throw new RuntimeException(e);
			}
		}
	}

	private Process executeCommand(String command) throws IOException {
		Process process;
		if (SystemUtils.IS_OS_WINDOWS) {
			process = Runtime.getRuntime().exec(command);
		} else {
			// Running through sh -c lets the shell honor the single quotes added by quoteForShell;
			// exec(String) would just split on whitespace.
			String[] arguments = {"/bin/sh", "-c", command};
			process = Runtime.getRuntime().exec(arguments);
		}
		return process;
	}

	String getWindowsOpenCommand(String representation, String path) {
		String launchExePath = "rundll32 url.dll,FileProtocolHandler";
		return launchExePath + " \"" + path + "\"";
	}

	String getLinuxOpenCommand(String representation, String path) {
		return "xdg-open " + quoteForShell(path);
	}

	String getMacOpenCommand(String representation, String path) {
		return "open " + quoteForShell(path);
	}

	// Single-quotes the value for /bin/sh so that no part of it is expanded or executed
	private static String quoteForShell(String value) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes
		// 'it'\''s'.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

}
