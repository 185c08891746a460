/*
 * Tests jsmanager against the instance-7 script under products/www/instances in two ways. One runs
 * it as a child JVM fed the installer's parameter lines on standard input, then checks exit codes,
 * progress output and the patched var lines. The other builds it as an installer would and calls
 * canRun and updateJs. Before each test, @Before copies the shipped config and template script
 * from the shipped.products folder into the working directory, so every test starts from the
 * unpatched script. That text is kept in original for the no-change checks.
 */
package com.sydalia.ifweb.Collection.JsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.ifweb.install.ActionitemsRunner.ChildJvm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * jsmanager as the installer runs it (a JVM of its own, the parameter lines on standard input) and
 * as an installer calls it, in the i3 root that the tests run in.
 */
public class JsManagerTest {

	private static final String SHIPPED = System.getProperty("shipped.products");
	private static final File SCRIPT = new File("products/www/instances/7/veritas_i4t_agents/pssift_s1.js");
	/**
	 * One "key value" per line, in the installer's order; lines such as real-name carry only the
	 * key, and the failing cases edit single lines of this text.
	 */
	private static final String INPUT = "instance-name inst1\nreal-name\nserver-type Microsoft IIS\nconfig-server-file\n"
			+ "web-server-version 10\napp-type PeopleSoft\napp-version 8.5\nmanual-inst 0\nmodify-inst 1\ninstance-id 7\n"
			+ "collect-extended 1\nclient-side 1\nprev-client-side 0\ninstance-admin-mode none\n";

	private String original;
	private PrintStream stdout = System.out;

	@Before
	public void layOutInstance() throws Exception {
		File conf = new File("products/www/conf/actionitemsrunner.xml");
		conf.getParentFile().mkdirs();
		// REPLACE_EXISTING lets each test overwrite the files the previous test patched.
		Files.copy(new File(SHIPPED, "www/conf/actionitemsrunner.xml").toPath(), conf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SCRIPT.getParentFile().mkdirs();
		Files.copy(new File(SHIPPED, "www/scriptinstaller/veritas_i4t_agents/pssift_s1.js").toPath(), SCRIPT.toPath(), StandardCopyOption.REPLACE_EXISTING);
		original = script();
	}

	@After
	public void restoreStdout() {
		System.setOut(stdout);
	}

	private static String script() throws Exception {
		return new String(Files.readAllBytes(SCRIPT.toPath()));
	}

	private static String[] runMain(String stdin, String... args) throws Exception {
		// Returns {exit code as text, standard output}; the child runs in the current directory,
		// so it finds the products tree laid out by @Before.
		ChildJvm run = ChildJvm.run(jsmanager.class, new File("."), stdin, args);
		return new String[] {String.valueOf(run.exit), run.out};
	}

	@Test
	public void mainPatchesTheInstanceScript() throws Exception {
		String[] run = runMain(INPUT);
		// The output is passed as the assertion message, so a failure shows what the child
		// printed.
		assertEquals(run[1], "0", run[0]);
		assertTrue(run[1], run[1].contains("+0 100 SI START starting") && run[1].contains("+100 100 SI END finished"));
		// Without -v the "read:" echo of each input line is absent; the second run below turns it
		// on.
		assertFalse(run[1], run[1].contains("read: "));
		String js = script();
		// The values this input must leave in the script: instance from instance-id 7, technology
		// 2 for PeopleSoft, connectToCC 0 and an empty conHost.
		for (String line : new String[] {"var connectToCC=0;", "var instance=\"7\";", "var extraData=\"1\";",
				"var technology=\"2\";", "var sClientDataExt=\".js\";", "var conHost=\"\";"}) {
			assertTrue(line + " in:\n" + js, js.contains(line));
		}

		run = runMain(INPUT, "-v");
		assertEquals("0", run[0]);
		assertTrue(run[1], run[1].contains("read: 'instance-id 7'"));
	}

	@Test
	public void mainFailsAndLeavesTheScriptUntouched() throws Exception {
		// Each row holds the line to replace, its replacement, and an error code the output must
		// show next to +FAIL-RESOURCE (null when only the exit code is checked).
		String[][] cases = {
			{"client-side 1", "client-side 0", null},
			{"instance-admin-mode none", "instance-admin-mode rename", null},
			{"collect-extended 1", "collected 1", "+3773:"},
			{"instance-id 7", "instance-id 9", "+3758:"},
		};
		for (String[] c : cases) {
			// Each case edits a fresh copy of INPUT, and must exit 255 and leave the script byte
			// for byte as copied.
			String[] run = runMain(INPUT.replace(c[0], c[1]));
			assertEquals(c[1] + ": " + run[1], "255", run[0]);
			if (c[2] != null) {
				assertTrue(run[1], run[1].contains("+FAIL-RESOURCE") && run[1].contains(c[2]));
			}
			assertEquals(original, script());
		}
	}

	@Test
	public void installerWritesTheClientCollectorSettingsAllOrNothing() throws Exception {
		// With instance 7, whose script @Before laid out, canRun is true; instance 8 has no
		// script, so it gives false.
		jsmanager js = new jsmanager("host1", "8080", "8443", "7", "7", "0", "1", "Apache");
		assertTrue(js.canRun());
		assertFalse(new jsmanager("host1", "8080", "8443", "8", "8", "0", "1", "Apache").canRun());
		assertTrue(js.updateJs(true));
		String patched = script();
		for (String line : new String[] {"var connectToCC=1;", "var conHost=\"host1\";", "var sPort=\":8080\";",
				"var sPortSSL=\":8443\";", "var sClientDataExt=\"\";"}) {
			assertTrue(line + " in:\n" + patched, patched.contains(line));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		// A null host still returns true but prints error 3764. It changes only the instance
		// value, to the fourth argument 8, in instance 7's script and keeps the connection
		// settings written above.
		assertTrue(new jsmanager(null, "81", "444", "8", "7", "0", "1", null).updateJs(true));
		assertTrue(out.toString(), out.toString().contains("+3764:Unable to get ip or hostname."));
		assertEquals(patched.replace("instance=\"7\"", "instance=\"8\""), script());

		out.reset();
		jsmanager standalone = new jsmanager("host2", null, "444", "9", "7", "0", "1", null);
		// Set as stand-alone, a run prints nothing and leaves conHost as the first run wrote it.
		standalone.setAsStandAlone();
		assertTrue(standalone.updateJs(true));
		assertEquals("", out.toString());
		assertTrue(script().contains("var conHost=\"host1\";"));

		// With the connectToCC line removed from the template, updateJs(false) still succeeds and
		// writes the instance.
		Files.write(SCRIPT.toPath(), original.replace("var connectToCC=0;", "").getBytes());
		assertTrue(js.updateJs(false));
		assertTrue(script().contains("var instance=\"7\";"));
	}
}
