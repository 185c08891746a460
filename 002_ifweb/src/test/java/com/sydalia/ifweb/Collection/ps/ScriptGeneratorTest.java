/*
 * Tests ScriptGenerator against a temporary products tree. indepth.j2ee.server points at
 * products/a/b/c, so the generator resolves products/www/scriptinstaller/peoplesoft/config, where
 * the two client templates and pss.ini are written. Each test writes its files and then constructs
 * a fresh generator, whose readiness reflects the files present at that moment. Afterwards the
 * property and the static debug flag are restored, since debug.stat turns debug on and it would
 * otherwise carry into later tests.
 */
package com.sydalia.ifweb.Collection.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The generator over a products folder of the test's own, found three folders above
 * indepth.j2ee.server.
 */
public class ScriptGeneratorTest {

	private static final String PROPERTY = "indepth.j2ee.server";
	private static final String S1 = "<script>\n  @@var@@\n  load(AgentLocation);\n</script>\n";
	private static final String S2 = "<script>\r\n\r\n  end();\r\n</script>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String property;
	private File config;

	@Before
	public void layOut() throws Exception {
		property = System.getProperty(PROPERTY);
		File products = tmp.newFolder("products");
		// Only the path three levels below products matters; the folders a/b/c are never created.
		System.setProperty(PROPERTY, new File(products, "a/b/c").getPath());
		config = new File(products, "www/scriptinstaller/peoplesoft/config");
		config.mkdirs();
		write("ClientS1.tpl", S1);
		write("ClientS2.tpl", S2);
	}

	@After
	public void restore() {
		System.setProperty(PROPERTY, property);
		ScriptGenerator.debug = false;
	}

	private void write(String name, String content) throws Exception {
		Files.write(new File(config, name).toPath(), content.getBytes());
	}

	@Test
	public void templatesGetTheVariablesAndFrameAndPageScriptsLoseTheirTags() throws Exception {
		write("pss.ini", "AgentLocation=/agents/\n");
		ScriptGenerator gen = new ScriptGenerator();
		assertTrue(gen.isReady());
		String declared = "var isFrameSet = \"false\";var AgentLocation = \"/agents/\";";
		// The SS forms keep the script tags but trim each line and drop blank ones; pss.ini's
		// AgentLocation becomes a var declared right after isFrameSet.
		assertEquals("<script>\n" + declared + "\nload(AgentLocation);\n</script>", gen.getScriptStr(ScriptGenerator.SS_1));
		assertEquals("<script>\nend();\n</script>", gen.getScriptStr(ScriptGenerator.SS_2));
		// The SP forms are the same text without the tags.
		assertEquals(declared + "\nload(AgentLocation);", gen.getScriptStr(ScriptGenerator.SP_1));
		assertEquals("end();", gen.getScriptStr(ScriptGenerator.SP_2));
		String frame = gen.getScriptStr(ScriptGenerator.SF_1);
		// The frame form SF_1 sets isFrameSet to something other than "false" and has no tags.
		assertFalse(frame, frame.contains("\"false\"") || frame.contains("<script>"));
		assertTrue(frame, frame.endsWith("var AgentLocation = \"/agents/\";\nload(AgentLocation);"));
		assertEquals("end();", gen.getScriptStr(ScriptGenerator.SF_2));
		// With no Key in pss.ini, any page, even null, is valid.
		assertTrue(gen.isValid(null));
	}

	@Test
	public void keysMakeOnlyPagesHoldingOneValid() throws Exception {
		// An empty AgentLocation still declares an empty string. Key holds ';'-separated
		// substrings a page must contain, and the empty value between them is skipped, which is
		// why "/other" is not valid.
		write("pss.ini", "AgentLocation=\nKey=psp;;portal\n");
		ScriptGenerator gen = new ScriptGenerator();
		assertTrue(gen.getScriptStr(ScriptGenerator.SP_1).startsWith("var isFrameSet = \"false\";var AgentLocation = \"\";"));
		assertTrue(gen.isValid("/psp/page"));
		assertTrue(gen.isValid("my portal"));
		assertFalse(gen.isValid("/other"));
	}

	@Test
	public void mistakesLeaveItNotReadyAndAreLogged() throws Exception {
		// With no pss.ini, the message goes to ScriptGenerator.log in the working directory, and
		// the generator is neither ready nor valid for any page.
		new File("ScriptGenerator.log").delete();
		ScriptGenerator gen = new ScriptGenerator();
		assertFalse(gen.isReady());
		assertFalse(gen.isValid("any"));
		assertTrue(new String(Files.readAllBytes(new File("ScriptGenerator.log").toPath())).contains("ini file not found"));

		write("pss.ini", "AgentLocation=/agents/\n");
		// A template without the @@var@@ label keeps the generator not ready; with debug.stat
		// present, the message lands in the config folder's own log.
		write("ClientS1.tpl", "<script>\nvar x;\n</script>\n");
		write("debug.stat", "");
		assertFalse(new ScriptGenerator().isReady());
		assertTrue(ScriptGenerator.debug);
		assertTrue(new String(Files.readAllBytes(new File(config, "ScriptGenerator.log").toPath())).contains("@@var@@ label not found"));

		// A pss.ini with Key but no AgentLocation line is not ready either.
		write("pss.ini", "Key=a\n");
		assertFalse(new ScriptGenerator().isReady());
	}
}
