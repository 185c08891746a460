package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs an external process and returns its standard output as text.
 */
public class CmdRun {

	private static String NEW_LINE_STR = System.getProperty("line.separator");

	/**
	 * Drains one process stream into a buffer on its own thread. This keeps a full stdout or
	 * stderr pipe from blocking the child while the caller waits.
	 */
	private static class StreamReader extends Thread {
		private InputStream is;
		private StringBuffer sb;

		StreamReader(InputStream is, StringBuffer sb) {
			this.is = is;
			this.sb = sb;
		}

		public void run() {
			BufferedReader br = null;

			try {
				InputStreamReader isr = new InputStreamReader(is);
				br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line).append(NEW_LINE_STR);
				}

			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Run a command line.
	 * 
	 * @param command The command line.
	 * @return The output of the command line run.
	 * @exception IOException If an I/O error occurs.
	 */

	public static String runCommandLine(String command, String workingDir, String inputData) throws IOException {
		// Splits on whitespace. A double-quoted part is one argument, without its quotes.
		Matcher m = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(command);

		List<String> cmdList = new ArrayList<String>();
		while (m.find()) {
			cmdList.add(m.group(1) != null ? m.group(1) : m.group());
		}

		return runCommandLine(cmdList.toArray(new String[0]), workingDir, inputData);
	}

	/*
	 * Run a command line. in defined directory.
	 */
	public static String runCommandLine(String[] cmdArray, String workingDir, String inputData) throws IOException {
		Runtime rt = Runtime.getRuntime();
		Process p = null;
		try {
			// execute the command line.
			p = rt.exec(cmdArray, null, (workingDir != null) ? new File(workingDir) : null);

			// let definite readers to read std. out and std. err.
			StringBuffer sbIn = new StringBuffer();
			StringBuffer sbErr = new StringBuffer();

			StreamReader inStreamReader = new StreamReader(p.getInputStream(), sbIn);
			inStreamReader.start();

			StreamReader errorStreamReader = new StreamReader(p.getErrorStream(), sbErr);
			errorStreamReader.start();

			// Closing stdin when there is no input lets a child that reads it see end of file
			// instead of waiting.
			if (inputData == null) {
				// if there is no any data to send, close std. in of process.
				p.getOutputStream().close();
			} else {
				OutputStream stdin = p.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stdin));
				writer.write(inputData);
				writer.close();
			}

			// wait for the process to end.
			p.waitFor();

			// allow the readers to buffer all data.
			inStreamReader.join();
			errorStreamReader.join();

			// Only stdout is returned, trimmed. Stderr is read only so that its pipe keeps
			// draining.
			return sbIn.toString().trim();

		} catch (InterruptedException eint) {
			// An interrupted wait returns an empty string instead of throwing.
			eint.printStackTrace();
			// process was interrupted - no output from him.
			return "";
		} finally {
			// the process might finish, but stdout and stderr still should be closed.
			if (p != null) {
				p.getInputStream().close();
				p.getErrorStream().close();
			}
		}
	}

	public static String runCommandLine(String command, String workingDir) throws IOException {

		return runCommandLine( command, workingDir, null);
	}
}
