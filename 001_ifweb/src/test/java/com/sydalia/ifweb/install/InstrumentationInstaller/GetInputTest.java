/*
 * Tests getInput's two readers, getScriptInstallerInput and getInputUpdate, by swapping System.in
 * for a byte stream of parameter lines and then checking the getters; it also covers
 * CommonUtils.convertTechToNumber. System.in is restored after each test because the readers use
 * the process-wide stream.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;

public class GetInputTest {

	private InputStream stdin = System.in;

	@After
	public void restoreStdin() {
		System.setIn(stdin);
	}

	private static getInput read(String lines, boolean scriptInstaller) {
		// System.in is set before the getInput is built and read, and the chosen reader must
		// return true before any getter is checked.
		System.setIn(new ByteArrayInputStream(lines.getBytes()));
		getInput input = new getInput();
		assertTrue(scriptInstaller ? input.getScriptInstallerInput() : input.getInputUpdate());
		return input;
	}

	@Test
	public void scriptInstallerInputWithDirectorySections() {
		// Repeated install-directories and previous-directories lines form numbered sections. A
		// bare number opens a directory, and the name, include-subfolders and backup lines after
		// it belong to that directory.
		getInput input = read("instance-name inst1\nreal-name\nserver-type Apache\napp-type Web\napp-version 2.2\n"
				+ "manual-inst 1\nmodify-inst 0\ndynamic-inst 1\nclient-side 1\nprev-dynamic-inst 0\nprev-client-side 1\n"
				+ "install-directories\n"
				+ "install-directories 1\ninstall-directories name /var/www/a\ninstall-directories include-subfolders false\n"
				+ "install-directories 2\ninstall-directories name /var/www/b\ninstall-directories backup false\n"
				+ "upgrade 1\n"
				+ "previous-directories\n"
				+ "previous-directories 1\nprevious-directories name /old/a\n"
				+ "previous-directories 2\nprevious-directories name /old/b\nprevious-directories include-subfolders false\nprevious-directories backup false\n"
				+ "prev-manual-inst 1\ninstance-admin-mode rename\n", true);
		// Per-directory values are joined with ';' in section order. Include-subfolders and backup
		// become 1 unless given false, so a's include-subfolders false with b left unset gives
		// "0;1".
		assertEquals("/var/www/a;/var/www/b", input.get_in_directory());
		assertEquals("0;1", input.get_in_sub_directory());
		assertEquals("1;0", input.get_in_backup());
		assertEquals("/old/a;/old/b", input.get_pr_directory());
		assertEquals("1;0", input.get_pr_sub_directory());
		assertEquals("1;0", input.get_pr_backup());
		// app-type Web gives technology 1.
		assertEquals("1", input.get_technology());
		assertTrue(input.isUpgrade() && input.getPrevManualInst() && input.getManualInstall() && input.isRenameInstallMode());
		assertTrue(input.isDynamicWanted() && input.isClientSideWanted() && input.isClientSideInstalled());
		assertFalse(input.isUserChoseToModifyInst() || input.isDynamicInstalled());
	}

	@Test
	public void sapServerTypeSetsTheSapTechnology() {
		// Input for getInputUpdate, with %s the server-type value; c and v fill the two lines
		// after server-type.
		String lines = "instance-name i\nreal-name\nserver-type %s\nc\nv\napp-type Web\napp-version 1\nmanual-inst 0\n"
				+ "modify-inst 1\ninstance-id 3\ncollect-extended 0\nclient-side 1\n";
		// The server type "sap was 7.0" sets technology 3 even though app-type says Web, while
		// Apache keeps Web's 1.
		assertEquals("3", read(String.format(lines, "sap was 7.0"), false).get_technology());
		assertEquals("1", read(String.format(lines, "Apache"), false).get_technology());
	}

	@Test
	public void technologyNumbers() {
		assertEquals("1", CommonUtils.convertTechToNumber("web"));
		assertEquals("2", CommonUtils.convertTechToNumber("PeopleSoft"));
		assertEquals("3", CommonUtils.convertTechToNumber(" SAP WAS "));
		// An all-digit value comes back unchanged.
		assertEquals("12", CommonUtils.convertTechToNumber("12"));
		assertNull(CommonUtils.convertTechToNumber("Lotus"));
		assertNull(CommonUtils.convertTechToNumber(null));
	}
}
