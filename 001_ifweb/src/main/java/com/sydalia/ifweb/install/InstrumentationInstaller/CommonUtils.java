/*
 * Gathers the static helpers the installer tools share: app-type names mapped to technology
 * numbers, failure output passed to LoggerUtils.printFail, and a flag for whether the logger was
 * started. loggerActive is the only shared state. initLogger sets it from LoggerUtils.initLogger,
 * isLoggerActive reads it and done clears it. Each tool therefore calls initLogger before relying
 * on the flag and calls done when it finishes.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;

/**
 * Helpers shared by the installer tools: technology numbers, the installer's failure output and
 * the logger.
 */
public class CommonUtils {

	/**
	 * Technology numbers by app-type name, as the instance's client script holds them.
	 */
	private static final String[][] TECHNOLOGIES = {
		{"Web", "1"},
		{"PeopleSoft", "2"},
		{"SAP WAS", "3"},
	};

	/**
	 * Static, so one tool's initLogger result is seen by every caller until done resets it.
	 */
	private static boolean loggerActive = false;

	private CommonUtils() {
	}

	/**
	 * An app-type name (any case) gives its technology number and a number stays as it is. Null,
	 * and a name that is neither, give null.
	 */
	public static String convertTechToNumber(String technology) {
		if (technology == null) {
			return null;
		}
		String tech = technology.trim();
		// Any all-digit string passes through trimmed, so "12" gives "12" even though no app type
		// has that number; an empty string does not match and falls through to the table, giving
		// null.
		if (tech.matches("\\d+")) {
			return tech;
		}
		for (int i = 0; i < TECHNOLOGIES.length; i++) {
			// The comparison runs on the trimmed text and ignores case, so " SAP WAS " gives "3".
			if (TECHNOLOGIES[i][0].equalsIgnoreCase(tech)) {
				return TECHNOLOGIES[i][1];
			}
		}
		return null;
	}

	/**
	 * Prints the installer's failure output; param, when not null, is a "name=value" line.
	 */
	public static void errorOutput(String number, String message, String param) {
		// number must parse as an int; Integer.parseInt throws NumberFormatException otherwise.
		LoggerUtils.printFail(Integer.parseInt(number), message, param);
	}

	public static void errorOutput(String number, String message) {
		errorOutput(number, message, null);
	}

	/**
	 * Starts the logger from the installer's settings; false when they cannot be read.
	 */
	public static boolean initLogger() {
		loggerActive = LoggerUtils.initLogger();
		return loggerActive;
	}

	public static boolean isLoggerActive() {
		return loggerActive;
	}

	/**
	 * Ends the tool's use of the logger: the next tool starts it again.
	 */
	public static void done() {
		loggerActive = false;
	}
}
