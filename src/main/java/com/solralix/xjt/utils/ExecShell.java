/*
 * Runs one of a fixed set of commands as a child process and collects what it prints on standard
 * output.
 */
package com.solralix.xjt.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ExecShell {

	public static enum SHELL_CMD {
		/**
		 * Runs which to look up su; the output lists where it was found, if anywhere.
		 */
		check_su_binary(new String[] { "/system/xbin/which", "su" });

		String[] command;

		SHELL_CMD(String[] command) {
			this.command = command;
		}
	}

	/**
	 * Runs the command and returns the lines it printed, or null when it could not run or printed
	 * nothing.
	 */
	public ArrayList<String> executeCommand(SHELL_CMD shellCmd) {
		ArrayList<String> lines = new ArrayList<String>();
		try {
			// The array form starts the program directly, with no shell to parse the words.
			Process process = Runtime.getRuntime().exec(shellCmd.command);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
			in.close();
		} catch (Exception e) {
			return null;
		}
		// An empty output also gives null, so callers cannot tell it from a failure. Example: one
		// path printed gives a one-element list.
		return lines.isEmpty() ? null : lines;
	}
}
