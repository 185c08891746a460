/*
 * Collects errors in static, process-wide state. Each add raises the count, stores one line in
 * which newlines become "~" and the throwable's message follows directly, and echoes the original
 * text to stderr. A separate counter tracks successfully processed files.
 */
package com.sydalia.ifweb.install.WebDescModifier;

public class ErrorDB {
	static StringBuilder sb = new StringBuilder(1024);
	static int errorCount = 0;
	static int numOfSuccessfullyProcessedFiles = 0;
	private ErrorDB() {
	}

	public static void add(String error) {
		add(error, null);
	}
	
	public static void add(String error, Throwable t) {
		errorCount++;
		sb.append(error.replaceAll("\n", "~"));
		if (t != null) {
			sb.append(t.getMessage());
		}
		sb.append('\n');
		System.err.println(error + (t == null ? "" : t.getMessage()));
	}

	public static String toStr() {
		return sb.toString();
	}

	public static int getErrorCount() {
		return errorCount;
	}

	public static void addSuccessCount() {
		ErrorDB.numOfSuccessfullyProcessedFiles++;
	}

	public static int getNumOfSuccessfullyProcessedFiles() {
		return numOfSuccessfullyProcessedFiles;
	}

}
