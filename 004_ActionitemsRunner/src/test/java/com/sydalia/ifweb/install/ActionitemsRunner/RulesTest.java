/*
 * Tests the building blocks of the commands inside the test JVM itself: parameter insertion,
 * newline detection, where actions insert text, module choice, action order and validation, and
 * how a command's output is judged. Each test gets its settings from XML it writes to a temporary
 * file. Parameters are put straight into the static AbstractSettings.stdinParams map, so the map
 * is cleared before every test to keep values from leaking between them.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater.ActionAdd;
import com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater.ActionManager;
import com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter.Action;
import com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter.Command;
import com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter.DontPrintException;
import com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter.PrintException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that the commands rest on, on settings written by each test.
 */
public class RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void clearParams() {
		// stdinParams is static and lives as long as the JVM, so without this, values put by one
		// test would change the results of the next.
		AbstractSettings.stdinParams.clear();
	}

	private Conf conf(String xml) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes());
		// Every call writes a new temporary file, so one test can build several settings without
		// them clashing.
		return ConfFactory.createXMLConf(f.getPath());
	}

	private static String insert(Conf conf, String text) throws Exception {
		// Uses a fresh ActionManager for every insertion, so no state carries over from an earlier
		// call.
		return new ActionAdd(conf, new ActionManager()).process(text);
	}

	@Test
	public void paramsAreInsertedAndUnknownOnesLeft() {
		AbstractSettings.stdinParams.put("a", "1");
		AbstractSettings.stdinParams.put("dir", "C:\\i3");
		AbstractSettings.stdinParams.put("pw", "a$1");
		// Traced: %a% becomes 1, %dir% keeps its backslash, %b% is unknown and stays as it is,
		// "a$1" goes in literally and not as a regex group reference, and a lone "%" is left
		// alone.
		assertEquals("1 in C:\\i3 and %b% a$1 100%", Utils.insertParamsToText("%a% in %dir% and %b% %pw% 100%"));
	}

	@Test
	public void newLineIsTheFilesOwn() {
		// The first line break in the text decides the newline: "\r\n" here, "\n" in the next case
		// even though a CRLF comes later.
		assertEquals("\r\n", ActionManager.extractNewLineStrFromString("a\r\nb\nc"));
		assertEquals("\n", ActionManager.extractNewLineStrFromString("a\nb\r\n"));
		assertEquals(Constants.NEW_LINE_STR, ActionManager.extractNewLineStrFromString("a"));
	}

	@Test
	public void insertLocationsAndReplace() throws Exception {
		String file = "a\nX\nb";
		// "~" in the text becomes a line break; an insert after X adds the text, a newline and one
		// empty line before the next line.
		assertEquals("a\nX\nT1\nT2\n\nb", insert(conf("<i><text>T1~T2</text><location-after>X</location-after></i>"), file));
		// An insert before X gets an empty line in front of it.
		assertEquals("a\n\nT\nX\nb", insert(conf("<i><text>T</text><location-before>X</location-before></i>"), file));
		assertEquals("T\na\nX\nb", insert(conf("<i><text>T</text><location-at-beginning-of-file/></i>"), file));
		// An anchor that is not found sends the text to the end of the file.
		assertEquals("a\nX\nb\nT", insert(conf("<i><text>T</text><location-after>nowhere</location-after></i>"), file));
		// Replace-only swaps the matched text and adds no line of its own; when nothing matches,
		// the file stays as it was.
		assertEquals("a\nY\nb", insert(conf("<i><text>Y</text><text-to-replace>X</text-to-replace><location-replace-only/></i>"), file));
		assertEquals(file, insert(conf("<i><text>Y</text><text-to-replace>Z</text-to-replace><location-replace-only/></i>"), file));
		// abort-if-exist matches ^X$ against a line inside the file, so the insert is skipped.
		assertEquals(file, insert(conf("<i><text>T</text><location-at-end-of-file/><abort-if-exist>^X$</abort-if-exist></i>"), file));
	}

	@Test
	public void moduleNameFollowsSslAndBits() throws Exception {
		// %APACH_FILTER% resolves to one of four parameters according to the ssl and bits values
		// set so far.
		AbstractSettings.stdinParams.put("APACH_FILTER", "plain");
		AbstractSettings.stdinParams.put("APACH_FILTER_SSL", "ssl");
		AbstractSettings.stdinParams.put("APACH_FILTER_64", "64");
		AbstractSettings.stdinParams.put("APACH_FILTER_SSL_64", "ssl64");
		String action = "<i><text>%APACH_FILTER%</text><location-at-end-of-file/></i>";
		assertEquals("x\nplain", insert(conf(action), "x"));
		// Traced: ssl alone picks the SSL entry, ssl and 64 bits pick SSL_64, and ssl "no" with 64
		// bits picks the 64 entry.
		AbstractSettings.stdinParams.put("ssl", "y");
		assertEquals("x\nssl", insert(conf(action), "x"));
		AbstractSettings.stdinParams.put("bits", "64");
		assertEquals("x\nssl64", insert(conf(action), "x"));
		AbstractSettings.stdinParams.put("ssl", "no");
		assertEquals("x\n64", insert(conf(action), "x"));
	}

	@Test
	public void removesRunBeforeInsertsAndAloneOnRemove() throws Exception {
		ActionManager manager = new ActionManager();
		manager.createActionAccordingToConf(conf("<insert-x><text>B~C</text><location-at-end-of-file/></insert-x>"));
		manager.createActionAccordingToConf(conf("<remove-x><text>\\r?\\nB\\r?\\nC</text></remove-x>"));
		// A new String object, so the wanted action must be compared by its value and not by
		// identity.
		ActionManager.setWantedAction(new String("insert"));
		// On insert the remove runs first and takes "\r\nB\r\nC" off, then the insert puts "B" and
		// "C" back with the file's CRLF, so the text comes out unchanged.
		assertEquals("A\r\nZ\r\nB\r\nC", manager.runWantedActions("A\r\nZ\r\nB\r\nC"));
		ActionManager.setWantedAction("remove");
		// On remove only the remove action runs.
		assertEquals("A\r\nZ", manager.runWantedActions("A\r\nZ\r\nB\r\nC"));
		try {
			// Only insert and remove names are accepted; a replace- element must be refused with
			// an exception.
			manager.createActionAccordingToConf(conf("<replace-x><text>B</text></replace-x>"));
			fail("an unknown action is accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void actionsAreValidatedWhenRead() throws Exception {
		// Each entry lacks, or wrongly sets, one part that an action needs: the element for its
		// type, a name, a known type, the accepted api options, or a Windows command next to the
		// Unix one.
		String[] wrong = {
			"<a><type-to-execute>exec</type-to-execute><name>n</name></a>",
			"<a><type-to-execute>api</type-to-execute><api><agent-command>start</agent-command></api></a>",
			"<a><type-to-execute>shell</type-to-execute><name>n</name></a>",
			"<a><name>n</name><api><agent-command>start</agent-command><wait-for-response>true</wait-for-response></api></a>",
			"<a><name>n</name><type-to-execute>exec</type-to-execute><exec><cmd-unix>ls</cmd-unix></exec></a>",
		};
		for (String xml : wrong) {
			try {
				new Action(conf(xml), "server-side", "7");
				fail("accepted " + xml);
			} catch (Exception expected) {
			}
		}
		AbstractSettings.stdinParams.put("instance-id", "7");
		// The name has its parameters inserted, and a missing type-to-execute is accepted for an
		// api action.
		assertEquals("start 7", new Action(conf("<a><name>start %instance-id%</name><api><agent-command>start</agent-command></api></a>"), "server-side", "7").getName());
	}

	@Test
	public void commandIsJudgedByItsOutputPatterns() throws Exception {
		// "@@" marks where the optional print setting is placed; only cmd-unix is run in these
		// cases.
		String exec = "<exec><name>n</name><cmd-win>x</cmd-win><cmd-unix>echo %out%</cmd-unix><success-out>^up$</success-out><fail-out>FAIL</fail-out>@@</exec>";
		AbstractSettings.stdinParams.put("out", "up");
		// Output "up" matches ^up$, so run returns without an exception.
		new Command(conf(exec.replace("@@", ""))).run();
		AbstractSettings.stdinParams.put("out", "disk FAIL");
		try {
			// Output that matches fail-out throws PrintException, with the output in its message.
			new Command(conf(exec.replace("@@", ""))).run();
			fail("fail-out output passed");
		} catch (PrintException expected) {
			assertTrue(expected.getMessage().contains("disk FAIL"));
		}
		AbstractSettings.stdinParams.put("out", "disk + FAIL");
		try {
			// With print-command-output-on-fail set, the failure comes back as DontPrintException,
			// and the message holds the output in the form the assertion checks.
			new Command(conf(exec.replace("@@", "<print-command-output-on-fail>true</print-command-output-on-fail>"))).run();
			fail("fail-out output passed");
		} catch (DontPrintException expected) {
			assertTrue(expected.getMessage().contains("disk+FAIL-RESOURCE"));
		}
		AbstractSettings.stdinParams.put("out", "maybe");
		try {
			// Output that matches neither pattern is also a failure, reported as unknown output.
			new Command(conf(exec.replace("@@", ""))).run();
			fail("unknown output passed");
		} catch (PrintException expected) {
			assertTrue(expected.getMessage().startsWith("Unknown output"));
		}
	}
}
