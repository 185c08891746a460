/*
 * Drives each command of Main end to end: every test lays out a fresh i3 root that holds the
 * shipped actionitemsrunner.xml, writes the web server files it needs, and starts Main through
 * ChildJvm with the root as its working directory. Parameters go in on standard input, one "key
 * value" pair per line, and the options go in as arguments. The assertions check the exit code (0
 * for success, 255 for failure), the text Main prints, and the files and backups it leaves behind.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each command as its users run it: Main in a JVM of its own (it ends with System.exit and keeps
 * its settings in singletons), in an i3 root holding the shipped settings file.
 */
public class MainTest {

	/**
	 * Folder of shipped products, read from a system property; the settings file is copied from
	 * its www/conf, and ChildJvm builds the PATH from it.
	 */
	private static final String SHIPPED = System.getProperty("shipped.products");

	/**
	 * Gives every test an empty folder of its own, so backups and registry entries left by one
	 * test cannot reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	@Before
	public void layOutI3Root() throws IOException {
		// The temporary root is also the working directory passed to the child, so the relative
		// products/ and registry/ paths resolve inside it.
		root = tmp.getRoot();
		File conf = new File(root, "products/www/conf/actionitemsrunner.xml");
		conf.getParentFile().mkdirs();
		// Files.copy with no options fails if the target exists; the fresh folder of each test
		// keeps that from happening.
		Files.copy(new File(SHIPPED, "www/conf/actionitemsrunner.xml").toPath(), conf.toPath());
	}

	private static ChildJvm runMain(File cwd, String stdin, String... args) throws Exception {
		return ChildJvm.run(Main.class, cwd, stdin, args);
	}

	private static String read(File f) throws IOException {
		// Decoded with the platform charset, the same one ChildJvm uses to encode standard input.
		return new String(Files.readAllBytes(f.toPath()));
	}

	private File write(String name, String content) throws IOException {
		File f = new File(root, name);
		// Creates the missing parent folders so that nested names such as
		// products/www/instances/7/lib/... can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	@Test
	public void updateFilesInsertsOnceKeepingLineEndsAndRemovesWithBackups() throws Exception {
		// CRLF line ends, so the test can check that the inserted block takes the file's own
		// newline and not the platform's.
		String original = "ServerRoot \"/etc/httpd\"\r\nListen 80\r\n";
		File httpd = write("httpd.conf", original);
		// With "-ssl yes" and "-bits 64" the module must come from APACH_FILTER_SSL_64
		// ("/m/ssl64.so"), and not from the plain APACH_FILTER value.
		String params = "instance-name inst1\nhttpd-conf " + httpd.getPath() + "\nAPACH_FILTER /m/plain.so\nAPACH_FILTER_SSL_64 /m/ssl64.so\n";

		ChildJvm run = runMain(root, params, "-update-files", "Apache", "-s", "-add", "-ssl", "yes", "-bits", "64");
		assertEquals(run.out, 0, run.exit);
		String added = read(httpd);
		// The block starts after an empty CRLF line that follows the original text, and every line
		// of it ends in CRLF.
		assertTrue(added, added.startsWith(original + "\r\n# IFWeb server-side filter begin\r\nLoadModule psww_filter_module \"/m/ssl64.so\"\r\n"));
		assertTrue(added.contains("    PssInstanceName inst1\r\n"));
		// The first change saves the untouched file as .i3bak.
		assertEquals(original, read(new File(httpd.getPath() + ".i3bak")));

		// A second add on a file that already holds the block changes nothing, yet it still writes
		// a backup, this time numbered .i3bak1.
		assertEquals(0, runMain(root, params, "-update-files", "Apache", "-s", "-add", "-ssl", "yes", "-bits", "64").exit);
		assertEquals(added, read(httpd));
		assertEquals(added, read(new File(httpd.getPath() + ".i3bak1")));

		// Remove gives back the exact original bytes, and the third backup, .i3bak2, keeps the
		// file as it was before the removal.
		assertEquals(0, runMain(root, params, "-update-files", "Apache", "-s", "-remove").exit);
		assertEquals(original, read(httpd));
		assertEquals(added, read(new File(httpd.getPath() + ".i3bak2")));
	}

	@Test
	public void updateFilesAlias24StatisticsAndIPlanet() throws Exception {
		File httpd = write("httpd.conf", "Listen 80\n");
		// The Apache alias runs do not read IPLANET_FILTER; that value matters only in the iPlanet
		// runs further down, which use the same params.
		String params = "instance-name inst1\ninstance-id 7\ni3-root /opt/i3\nhttpd-conf " + httpd.getPath() + "\nIPLANET_FILTER /m/libpsww.so\n";
		assertEquals(0, runMain(root, params, "-update-files", "Apache", "-alias", "-add").exit);
		// Without a version parameter the alias block uses the older "Allow from all" access
		// lines.
		assertTrue(read(httpd).contains("    Allow from all\n"));
		// Putting "version 2.4.x" first switches the alias block to "Require all granted"; the
		// check further down also needs the earlier "Allow from all" to be gone after this second
		// add.
		params = "version 2.4.x\n" + params;
		assertEquals(0, runMain(root, params, "-update-files", "Apache", "-alias", "-add").exit);
		assertEquals(0, runMain(root, params, "-update-files", "Apache", "-statistics", "-add").exit);
		String conf = read(httpd);
		// Alias target traced: i3-root "/opt/i3" + "/products/www/instances/" + instance-id "7" +
		// "/veritas_i4t_agents".
		assertTrue(conf, conf.contains("Alias /veritas_i4t_agents \"/opt/i3/products/www/instances/7/veritas_i4t_agents\"\n"));
		assertTrue(conf.contains("Require all granted") && !conf.contains("Allow from all"));
		assertTrue(conf.contains("SetHandler server-status"));

		File magnus = write("magnus.conf", "Init fn=\"load-types\"\n");
		File obj = write("obj.conf", "<Object name=\"default\">\nNameTrans fn=\"document-root\"\n</Object>\n");
		assertEquals(0, runMain(root, params, "-update-files", "iPlanet", "-s", "-add", "-magnus-file", magnus.getPath(), "-obj-file", obj.getPath()).exit);
		// The load-modules Init line goes at the very end of magnus.conf, with no line break after
		// it.
		assertTrue(read(magnus).endsWith("Init fn=\"load-modules\" shlib=\"/m/libpsww.so\" funcs=\"psww-init,psww-filter\""));
		// The server-side NameTrans goes directly after the opening default Object line and is
		// followed by an empty line, ahead of the entries that were there before.
		assertEquals("<Object name=\"default\">\n# IFWeb server-side filter\nNameTrans fn=\"psww-filter\" instance=\"inst1\"\n\nNameTrans fn=\"document-root\"\n</Object>\n", read(obj));
		assertEquals(0, runMain(root, params, "-update-files", "iPlanet", "-s", "-remove", "-magnus-file", magnus.getPath(), "-obj-file", obj.getPath()).exit);
		// The alias params carry no IPLANET_FILTER, because the alias on iPlanet touches only
		// obj.conf.
		params = "instance-name inst1\ninstance-id 7\ni3-root /opt/i3\n";
		assertEquals(0, runMain(root, params, "-update-files", "iPlanet", "-alias", "-add", "-magnus-file", magnus.getPath(), "-obj-file", obj.getPath()).exit);
		assertEquals("<Object name=\"default\">\n# IFWeb alias\nNameTrans fn=\"pfx2dir\" from=\"/veritas_i4t_agents\" dir=\"/opt/i3/products/www/instances/7/veritas_i4t_agents\"\n\n"
				+ "NameTrans fn=\"document-root\"\n</Object>\n", read(obj));
		assertEquals(0, runMain(root, params, "-update-files", "iPlanet", "-alias", "-remove", "-magnus-file", magnus.getPath(), "-obj-file", obj.getPath()).exit);
		// After the alias is removed, obj.conf and magnus.conf are the same as before any add; the
		// magnus.conf check also shows that the server-side remove took the Init line back out.
		assertEquals("<Object name=\"default\">\nNameTrans fn=\"document-root\"\n</Object>\n", read(obj));
		assertEquals("Init fn=\"load-types\"\n", read(magnus));
	}

	@Test
	public void updateFilesMistakesFailWithTheSyntaxAndTouchNoFile() throws Exception {
		File httpd = write("httpd.conf", "Listen 80\n");
		String params = "instance-name inst1\nhttpd-conf " + httpd.getPath() + "\n";
		// One set of options lacks -add or -remove, and the other asks for 48 bits; both must fail
		// with the usage text and no change to any file.
		String[][] wrong = {
			{"-update-files", "Apache", "-s"},
			{"-update-files", "Apache", "-s", "-add", "-bits", "48"},
		};
		for (String[] args : wrong) {
			ChildJvm run = runMain(root, params, args);
			assertEquals(run.out, 255, run.exit);
			assertTrue(run.out, run.out.contains("+3201:Unable to read params") && run.out.contains("web-server: Apache or iPlanet"));
		}
		// Correct options whose params lack httpd-conf fail at the file lookup, after the option
		// checks have passed.
		ChildJvm run = runMain(root, "instance-name inst1\n", "-update-files", "Apache", "-s", "-add");
		assertEquals(255, run.exit);
		assertTrue(run.out, run.out.contains("Missing web server file parameter 'httpd-conf'"));
		assertEquals("Listen 80\n", read(httpd));
		// No backup shows that none of the failing runs began to write.
		assertFalse(new File(httpd.getPath() + ".i3bak").exists());
	}

	@Test
	public void siteNameIsNormalisedAndStoredAtTheInstanceOrClusterPath() throws Exception {
		// The site name " app " is trimmed and given a leading slash, which gives "/app".
		ChildJvm run = runMain(root, "instance-name inst1\ninstance-server-name host1\nsite-name  app \n", "-site-name");
		assertEquals(run.out, 0, run.exit);
		File instance = new File(root, "registry/instances/www/host1/inst1/general/connection-params/site-name");
		assertEquals("/app", read(instance));
		run = runMain(root, "instance-name inst1\ninstance-server-name host1\nsite-name /shop\n", "-site-name");
		// A second run on the same instance reports both the stored value and the new one.
		assertTrue(run.out, run.out.contains("Updating site name from '/app' to '/shop'"));

		// With is-cluster the value goes under the cluster path; an empty site-name is stored as
		// "/", and the instance entry keeps "/shop".
		assertEquals(0, runMain(root, "instance-name inst1\nis-cluster 1\ncluster-name c1\nsite-name\n", "-site-name").exit);
		assertEquals("/", read(new File(root, "registry/clusters/www/c1/general/connection-params/site-name")));
		assertEquals("/shop", read(instance));
	}

	@Test
	public void checkPermissionsOnTheSettingsPaths() throws Exception {
		File httpd = write("httpd.conf", "Listen 80\n");
		// The instance folder named by instance-id has to exist before the permission check can
		// pass.
		new File(root, "products/www/instances/7").mkdirs();
		ChildJvm run = runMain(root, "instance-name inst1\ninstance-id 7\nhttpd-conf " + httpd.getPath() + "\n", "-check-permissions");
		assertEquals(0, run.exit);
		assertTrue(run.out, run.out.contains("Permissions OK"));

		// root may write any file but an immutable one
		boolean asRoot = "root".equals(System.getProperty("user.name"));
		// Skips the rest of the test where the file cannot be made unwritable, since an unwritable
		// file is what the second run has to report.
		Assume.assumeTrue(asRoot ? new ProcessBuilder("chattr", "+i", httpd.getPath()).start().waitFor() == 0 : httpd.setWritable(false));
		try {
			run = runMain(root, "instance-name inst1\ninstance-id 7\nhttpd-conf " + httpd.getPath() + "\n", "-check-permissions");
		} finally {
			// Always clears the immutable flag, so the temporary folder can still be deleted after
			// the test.
			new ProcessBuilder("chattr", "-i", httpd.getPath()).start().waitFor();
		}
		// Only a missing write permission is expected, in the listed message form, with the
		// absolute path of the file.
		assertTrue(run.out, run.out.contains("+3262:Missing permissions as follows:~%ERROR_LIST%\n+PARAM ERROR_LIST=Missing write permissions for '" + httpd.getAbsolutePath() + "'"));
		assertFalse(run.out.contains("Missing read permissions"));
	}

	@Test
	public void startFilterRunsEachActionInOrderWithItsProgress() throws Exception {
		// The test creates the filter jar under the instance folder; the restart case below
		// deletes it to make its command fail.
		File jar = write("products/www/instances/7/lib/psww_filter.jar", "jar");
		ChildJvm run = runMain(root, "instance-name inst1\ninstance-id 7\n", "-start-filter", "SERVER-SIDE");
		assertEquals(run.out, 0, run.exit);
		int last = -1;
		// Each progress mark and action line must appear in this order, and each one strictly
		// after the line before it.
		for (String line : new String[] {"+5 100", "Agent WW/server-side/7: start, waiting up to 60000 ms", "+33 100",
				"Agent WW/server-side/7: ivp", "+66 100", "ended with success", "+99 100", "Finished successfully."}) {
			// Searching from one past the last hit means two lines that are equal cannot both
			// match at the same position.
			int at = run.out.indexOf(line, last + 1);
			assertTrue(line + " in order in:\n" + run.out, at > last);
			last = at;
		}

		assertTrue(jar.delete());
		// The installation code is matched in lower case here while the start run used upper case,
		// and both give the same agent name.
		run = runMain(root, "instance-name inst1\ninstance-id 7\n", "-restart-filter", "dynamic-inst");
		assertEquals(255, run.exit);
		assertTrue(run.out, run.out.contains("Agent WW/dynamic-inst/7: restart"));
		assertTrue(run.out, run.out.contains("+3268:Unable to run command") && run.out.contains("No such file"));

		// "filter" is neither server-side nor dynamic-inst, so it is refused as a parameter
		// mistake before any action runs.
		run = runMain(root, "instance-name inst1\ninstance-id 7\n", "-start-filter", "filter");
		assertEquals(255, run.exit);
		assertTrue(run.out, run.out.contains("+3201:Unable to read params") && run.out.contains("Must Specify an installation code"));
	}

	@Test
	public void installHandlerIisFailsOnlyOnFailInTheOutput() throws Exception {
		// The output holds no ":FAIL", so the handler install counts as a success.
		ChildJvm run = runMain(root, "instance-name inst1\nSCRIPT_TO_RUN echo adding the wildcard handler to site1\n", "-install-handler-iis");
		assertEquals(run.out, 0, run.exit);
		run = runMain(root, "instance-name inst1\nSCRIPT_TO_RUN echo adding the handler :FAIL for site1\n", "-install-handler-iis");
		assertEquals(255, run.exit);
		// The ERROR parameter carries the whole output line that held ":FAIL".
		assertTrue(run.out, run.out.contains("+3261:Unable to add Isapi Handler") && run.out.contains("ERROR=adding the handler :FAIL for site1"));
	}

	@Test
	public void noOrUnknownCommandFails() throws Exception {
		// No arguments at all; the next run checks a name that is not a command.
		ChildJvm run = runMain(root, "");
		assertEquals(255, run.exit);
		assertTrue(run.out.contains("Not enough arguments"));
		run = runMain(root, "", "-start");
		assertEquals(255, run.exit);
		assertTrue(run.out, run.out.contains("+FAIL-RESOURCE") && run.out.contains("+650:Unknown command '-start'"));
	}
}
