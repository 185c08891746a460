/*
 * Starts a separate JVM on the current java.home and class path, feeds it all of its standard
 * input at once and then closes it, drains the merged output to the end, and only then waits for
 * the exit code. Because the child gets its own process, a System.exit in it or any static state
 * it keeps cannot reach the calling test.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main class as its users do: a JVM of its own on the test's class path, in a
 * working directory, with its standard input; the exit code and the output (standard error
 * merged) come back. The PATH gets stubs/bin first, for the cmd stand-in.
 */
public class ChildJvm {

	/**
	 * Exit code of the child as returned by waitFor; a System.exit(-1) comes back as 255 on Unix.
	 */
	public int exit;
	public String out;

	public static ChildJvm run(Class<?> main, File cwd, String stdin, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(cwd).redirectErrorStream(true);
		// The stubs folder sits next to the shipped products folder and goes ahead of the
		// inherited PATH, so commands the child runs are found there first.
		pb.environment().put("PATH", new File(System.getProperty("shipped.products"), "../stubs/bin").getCanonicalPath()
				+ File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		// Encoded with the platform default charset; closing right after gives the child end of
		// input, so a reader that reads to the end does not hang.
		in.write(stdin.getBytes());
		in.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream is = p.getInputStream();
		byte[] buf = new byte[8192];
		// The output is read to its end before waitFor, so a child with a lot of output cannot
		// block on a full pipe while the test waits for it.
		for (int n; (n = is.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		ChildJvm run = new ChildJvm();
		run.exit = p.waitFor();
		run.out = out.toString();
		return run;
	}
}
