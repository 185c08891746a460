/*
 * Runs WebDescModifierMain.main inside the test JVM on web.xml files, folders, WARs and EARs built
 * in a temporary folder, and checks the rewritten descriptors, the backup, .ref and manifest
 * files, and the archive entries. The proxy filter jar is written under the current working
 * directory before every test, because archive runs copy it into the archives. Error counts come
 * from the static ErrorDB, so tests compare counts before and after a run and never check absolute
 * values.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebDescModifierTest {

	/**
	 * A descriptor with one filter, one servlet and their mappings, so the tests can check where
	 * the added elements land among the existing ones.
	 */
	private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">\n"
			+ "<display-name>Sample</display-name>\n"
			+ "<context-param><param-name>a</param-name><param-value>b</param-value></context-param>\n"
			+ "<filter><filter-name>appFilter</filter-name><filter-class>x.AppFilter</filter-class></filter>\n"
			+ "<filter-mapping><filter-name>appFilter</filter-name><url-pattern>/*</url-pattern></filter-mapping>\n"
			+ "<servlet><servlet-name>app</servlet-name><servlet-class>x.App</servlet-class></servlet>\n"
			+ "<servlet-mapping><servlet-name>app</servlet-name><url-pattern>/app</url-pattern></servlet-mapping>\n"
			+ "</web-app>\n";

	/**
	 * Relative to the working directory of the test JVM, and left in place after the tests.
	 */
	private static final File DEPLOYED_JAR = new File("products/www/install/deploy/psww_proxy_filter.jar");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saved when the test object is created, so the -ask test can replace System.in and have it
	 * put back afterwards.
	 */
	private InputStream stdin = System.in;

	@Before
	public void deployFilterJar() throws IOException {
		DEPLOYED_JAR.getParentFile().mkdirs();
		Files.write(DEPLOYED_JAR.toPath(), "proxy filter jar".getBytes());
	}

	@After
	public void restoreStdin() {
		// Puts standard input back even when an -ask test fails, so later tests do not read
		// leftover answers.
		System.setIn(stdin);
	}

	private File webXml(File dir, String content) throws IOException {
		File f = new File(dir, "WEB-INF/web.xml");
		f.getParentFile().mkdirs();
		// Written as UTF-8, the same encoding that read uses to decode it.
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void run(String... args) {
		// Runs in this JVM, so anything the modifier keeps in static fields, ErrorDB among them,
		// carries over from run to run.
		WebDescModifierMain.main(args);
	}

	/** Positions of the given strings in the text, each of which must be there. */
	private static void assertInOrder(String text, String... parts) {
		// Starting each search one past the previous hit means every part must be found strictly
		// after the one before it; -1 makes the first search start at 0.
		int last = -1;
		for (String part : parts) {
			int at = text.indexOf(part, last + 1);
			assertTrue(part + " after position " + last + " in:\n" + text, at > last);
			last = at;
		}
	}

	private static void zip(File archive, String[] names, byte[][] contents) throws IOException {
		// Entries are written in the order given, with no directory entries.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
		for (int i = 0; i < names.length; i++) {
			zos.putNextEntry(new ZipEntry(names[i]));
			zos.write(contents[i]);
			zos.closeEntry();
		}
		zos.close();
	}

	private static byte[] manifest(String classPath) throws IOException {
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// A null class path writes a manifest with only its version, which the tests use to check
		// that a Class-Path is created or kept.
		if (classPath != null) {
			m.getMainAttributes().put(new Attributes.Name("Class-Path"), classPath);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		m.write(out);
		return out.toByteArray();
	}

	private static List<String> entries(File archive) throws IOException {
		List<String> names = new ArrayList<String>();
		// Closed after listing, so the archive can be rewritten by the next run.
		ZipFile zf = new ZipFile(archive);
		for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		zf.close();
		return names;
	}

	private static byte[] entry(File archive, String name) throws IOException {
		ZipFile zf = new ZipFile(archive);
		try {
			// The ZipFile is closed in finally, after the entry has been read completely.
			return readAll(zf.getInputStream(zf.getEntry(name)));
		} finally {
			zf.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void addPutsFiltersMappingsServletAndInitParamsInOrderAndKeepsBackups() throws IOException {
		File xml = webXml(tmp.getRoot(), WEB_XML);
		// Asks for the server-side (-s), deep instrumentation (-di) and -js elements at once, with
		// the init params from -i3root, -instanceId and -clusterName.
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-di", "-js", "-i3root", "/opt/i3", "-instanceId", "7", "-clusterName", "c1");
		// Traced order: context-param, then pssFilter with its three init param values, then the
		// app's filter, then instrFilter; the mappings follow in the same order, then
		// pssAgentsServlet ahead of the app servlet, and the new url patterns ahead of the app's
		// /app.
		String out = read(xml);
		assertInOrder(out, "<context-param>", "<filter-name>pssFilter</filter-name>", "<param-value>/opt/i3</param-value>",
				"<param-value>7</param-value>", "<param-value>c1</param-value>", "<filter-name>appFilter</filter-name>",
				"<filter-name>instrFilter</filter-name>", "<filter-mapping>\n\t<filter-name>pssFilter",
				"<filter-mapping><filter-name>appFilter", "<filter-name>instrFilter</filter-name>\n\t<url-pattern>",
				"<servlet-name>pssAgentsServlet</servlet-name>\n\t<servlet-class>", "<servlet><servlet-name>app",
				"<url-pattern>/i4web_log</url-pattern>", "<url-pattern>*.djs</url-pattern>", "<url-pattern>/app</url-pattern>");
		// The first change keeps the exact original in .bak.
		assertEquals(WEB_XML, read(new File(xml.getPath() + ".bak")));

		// The second run's backup is numbered .bak1 and holds the result of the first run.
		run("-file", xml.getPath(), "-add", "-replace", "-s");
		assertEquals(out, read(new File(xml.getPath() + ".bak1")));
		String again = read(xml);
		// Splitting on the name gives one piece more than the number of hits: two hits, one in the
		// filter and one in its mapping, so the second add made no duplicate.
		assertEquals("a filter and a mapping after a second add", 2, again.split("<filter-name>pssFilter").length - 1);
		// Without -di in this run, instrFilter is no longer in the descriptor.
		assertFalse(again.contains("instrFilter"));
	}

	@Test
	public void noreplaceWritesRefAndLeavesOriginal() throws IOException {
		File xml = webXml(tmp.getRoot(), WEB_XML);
		// -noreplace writes the result beside the original as .ref, and needs no backup.
		run("-file", xml.getPath(), "-add", "-noreplace", "-di");
		assertEquals(WEB_XML, read(xml));
		assertTrue(read(new File(xml.getPath() + ".ref")).contains("instrFilter"));
		assertFalse(new File(xml.getPath() + ".bak").exists());
	}

	@Test
	public void removeTakesOnlyTheChosenFilterWithItsMappings() throws IOException {
		File xml = webXml(tmp.getRoot(), WEB_XML);
		// With -proxy both filters are given their proxy names.
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-di", "-proxy");
		run("-file", xml.getPath(), "-remove", "-replace", "-s");
		String out = read(xml);
		assertFalse(out.contains("pssProxyFilter"));
		// Only the -s proxy filter goes; instrProxyFilter keeps its filter and its mapping (two
		// hits), and the app's filter stays.
		assertEquals(2, out.split("instrProxyFilter").length - 1);
		assertTrue(out.contains("appFilter"));
	}

	@Test
	public void verifyReportsAMissingFilter() throws IOException {
		File xml = webXml(tmp.getRoot(), WEB_XML);
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-remote");
		// The count is taken after the add, so only errors from the verify runs below are counted.
		int errors = ErrorDB.getErrorCount();
		run("-file", xml.getPath(), "-verify", "-replace", "-s", "-remote");
		// Verifying just what was added adds no error.
		assertEquals(errors, ErrorDB.getErrorCount());
		run("-file", xml.getPath(), "-verify", "-replace", "-s", "-di", "-remote");
		// Asking to verify -di, which was never added, adds exactly one error, naming the remote
		// instrumentation filter.
		assertEquals(errors + 1, ErrorDB.getErrorCount());
		assertTrue(ErrorDB.toStr().contains("Cannot find filter with name: instrRemoteFilter"));
	}

	@Test
	public void warIsRepackedWithTheJarInWebInfLibAndRemoveAllTakesEverythingOut() throws IOException {
		File war = new File(tmp.getRoot(), "shop.war");
		zip(war, new String[] {"WEB-INF/web.xml", "index.html"}, new byte[][] {WEB_XML.getBytes("UTF-8"), "hi".getBytes()});
		// A WAR is rewritten in place: the modified descriptor, the jar under WEB-INF/lib, and
		// every other entry unchanged.
		run("-file", war.getPath(), "-add", "-replace", "-s", "-proxy");
		assertTrue(new String(entry(war, "WEB-INF/web.xml"), "UTF-8").contains("pssProxyFilter"));
		assertEquals("proxy filter jar", new String(entry(war, "WEB-INF/lib/psww_proxy_filter.jar")));
		assertEquals("hi", new String(entry(war, "index.html")));
		assertTrue(new File(tmp.getRoot(), "shop.war.bak").exists());
		// The folder the archive was unpacked into is removed once the archive is repacked.
		assertFalse(EarProcessor.getDestDirForFile(war).exists());

		// -removeAll takes out every pss element and the jar, with no filter option given.
		run("-file", war.getPath(), "-removeAll", "-replace");
		assertFalse(new String(entry(war, "WEB-INF/web.xml"), "UTF-8").contains("pss"));
		assertFalse(entries(war).contains("WEB-INF/lib/psww_proxy_filter.jar"));
	}

	@Test
	public void earWithNestedWarGetsTheJarAtItsRootOnTheManifestClassPath() throws IOException {
		File war = new File(tmp.getRoot(), "shop.war");
		zip(war, new String[] {"META-INF/MANIFEST.MF", "WEB-INF/web.xml"}, new byte[][] {manifest("a.jar"), WEB_XML.getBytes("UTF-8")});
		File ear = new File(tmp.getRoot(), "store.ear");
		zip(ear, new String[] {"META-INF/application.xml", "shop.war"}, new byte[][] {"<application/>".getBytes(), Files.readAllBytes(war.toPath())});

		// In an EAR the jar goes to the archive root, and the nested WAR gets its descriptor
		// changed and the jar on its manifest Class-Path.
		run("-file", ear.getPath(), "-add", "-replace", "-s", "-proxy");
		assertTrue(entries(ear).contains("psww_proxy_filter.jar"));
		File nested = tmp.newFile("nested.war");
		Files.write(nested.toPath(), entry(ear, "shop.war"));
		// The jar is appended after the Class-Path that was there, separated by a space.
		assertEquals("a.jar psww_proxy_filter.jar", new Manifest(new ByteArrayInputStream(entry(nested, "META-INF/MANIFEST.MF"))).getMainAttributes().getValue("Class-Path"));
		assertTrue(new String(entry(nested, "WEB-INF/web.xml"), "UTF-8").contains("pssProxyFilter"));
		assertFalse(EarProcessor.getDestDirForFile(ear).exists());

		run("-file", ear.getPath(), "-removeAll", "-replace");
		assertFalse(entries(ear).contains("psww_proxy_filter.jar"));
		Files.write(nested.toPath(), entry(ear, "shop.war"));
		// Removing everything gives back the original Class-Path.
		assertEquals("a.jar", new Manifest(new ByteArrayInputStream(entry(nested, "META-INF/MANIFEST.MF"))).getMainAttributes().getValue("Class-Path"));
	}

	@Test
	public void earWarWithoutManifestGetsTheJarInAppInfLib() throws IOException {
		File war = new File(tmp.getRoot(), "shop.war");
		zip(war, new String[] {"WEB-INF/web.xml"}, new byte[][] {WEB_XML.getBytes("UTF-8")});
		File ear = new File(tmp.getRoot(), "store.ear");
		zip(ear, new String[] {"META-INF/application.xml", "shop.war"}, new byte[][] {"<application/>".getBytes(), Files.readAllBytes(war.toPath())});
		// A nested WAR with no manifest cannot list the jar, so the jar goes in APP-INF/lib of the
		// EAR; with -noreplace that is seen in the .ref archive, and the EAR itself is left alone.
		run("-file", ear.getPath(), "-add", "-noreplace", "-di", "-remote");
		assertTrue(entries(new File(ear.getPath() + ".ref")).contains("APP-INF/lib/psww_proxy_filter.jar"));
		assertFalse(entries(ear).contains("APP-INF/lib/psww_proxy_filter.jar"));
	}

	@Test
	public void classPathKeepsTheOtherJarsWhenTheFilterJarIsRemovedFromTheMiddle() throws IOException {
		File warRoot = tmp.newFolder("war");
		File xml = webXml(warRoot, WEB_XML);
		new File(warRoot, "META-INF").mkdirs();
		// The filter jar sits between two other jars on the class path.
		Files.write(new File(warRoot, "META-INF/MANIFEST.MF").toPath(), manifest("a.jar psww_proxy_filter.jar b.jar"));
		run("-file", xml.getPath(), "-removeAll", "-replace");
		Manifest m = new Manifest(new ByteArrayInputStream(Files.readAllBytes(new File(warRoot, "META-INF/MANIFEST.MF").toPath())));
		// Only the filter jar's token is removed, and the other jars keep their order with one
		// space between them.
		assertEquals("a.jar b.jar", m.getMainAttributes().getValue("Class-Path"));
	}

	@Test
	public void folderAndListAreWalkedForWebXmlFilesAndArchives() throws IOException {
		File a = webXml(tmp.newFolder("tree", "a"), WEB_XML);
		File war = new File(tmp.getRoot(), "tree/b.war");
		zip(war, new String[] {"WEB-INF/web.xml"}, new byte[][] {WEB_XML.getBytes("UTF-8")});
		File c = webXml(tmp.newFolder("c"), WEB_XML);
		webXml(tmp.newFolder("d"), WEB_XML);

		// A folder is walked for web.xml files and archives, which here reaches both a.war's
		// sibling folder a and b.war.
		run("-file", new File(tmp.getRoot(), "tree").getPath(), "-add", "-replace", "-s");
		assertTrue(read(a).contains("pssFilter"));
		assertTrue(new String(entry(war, "WEB-INF/web.xml"), "UTF-8").contains("pssFilter"));

		// -list takes paths separated by ";", and a folder in the list is searched for its
		// WEB-INF/web.xml.
		run("-list", c.getPath() + ";" + new File(tmp.getRoot(), "d").getPath(), "-add", "-replace", "-di");
		assertTrue(read(c).contains("instrFilter"));
		assertTrue(read(new File(tmp.getRoot(), "d/WEB-INF/web.xml")).contains("instrFilter"));
	}

	@Test
	public void askModifiesOnlyOnYes() throws IOException {
		File xml = webXml(tmp.getRoot(), WEB_XML);
		// Answering "n" leaves the file as it was; answering "Y" in upper case is taken as yes.
		System.setIn(new ByteArrayInputStream("n\n".getBytes()));
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-ask");
		assertEquals(WEB_XML, read(xml));
		System.setIn(new ByteArrayInputStream("Y\n".getBytes()));
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-ask");
		assertTrue(read(xml).contains("pssFilter"));
	}

	@Test
	public void filterGoesAfterContextParamWhenThereIsNone() throws Exception {
		// No filter or servlet in the descriptor, so the new elements must be placed after the
		// empty context-param and before the welcome-file-list.
		File xml = webXml(tmp.getRoot(), "<web-app><display-name>x</display-name><context-param/><welcome-file-list/></web-app>");
		run("-file", xml.getPath(), "-add", "-replace", "-s", "-js");
		assertInOrder(read(xml), "<context-param", "<filter>", "<filter-mapping>", "<servlet>", "<servlet-mapping>", "<welcome-file-list");
	}

	@Test
	public void optionMistakesAreRefused() {
		// In turn: no -file, no -replace or -noreplace, -proxy with no filter type, and -file with
		// no value.
		String[][] wrong = {
			{"-add", "-replace", "-s"},
			{"-file", "web.xml", "-add", "-s"},
			{"-file", "web.xml", "-add", "-replace", "-proxy"},
			{"-file"},
		};
		for (String[] args : wrong) {
			try {
				// Options are checked on their own here, so none of these runs touches a file.
				ModifierOptions.parseOptions(args);
				fail("accepted " + java.util.Arrays.toString(args));
			} catch (ModifierException expected) {
			}
		}
	}
}
