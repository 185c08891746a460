/*
 * Static helpers for the web descriptor modifier: printing an error with its stack trace, and
 * copying one file over another.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Utils {

	private Utils() {
	}

	public static void printError(String message, Throwable t) {
		// The message and the throwable's text are joined with no separator, so a message that
		// should be read apart needs its own trailing space or colon.
		System.err.println("Error: " + message + t);
		t.printStackTrace();
	}

	/**
	 * Copies source over destination.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		// Overwrites an existing destination; without REPLACE_EXISTING the copy would fail if the
		// destination existed.
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
