/*
 * Manual drivers that feed fixed argument arrays to WebDescModifierMain.main; main runs only
 * test1.
 */
package com.sydalia.ifweb.install.WebDescModifier;

public class TestWebDescModifier {

	public static void test1() {
		// No action flag is given, so parseOptions leaves the action at ACTION_ADD.
		String[] params = {"-file","c:\\temp\\web.xml", "-replace", "-s", "-js", "-i3root", "c:\\Program Files\\ExampleVendor\\i3v9", "-instanceId", "3700"};
		WebDescModifierMain.main(params);
	}

	public static void test2() {
		String[] params = {"-file", "weblogic_web.xml", "-add", "-di", "-js"};
		WebDescModifierMain.main(params);
	}

	public static void test3() {
		String[] params = {"-dir", "..\\utilities&resources\\ear_files", "-s", "-di", "-js", "-statWS", "-noreplace"};
		WebDescModifierMain.main(params);
	}
	
	public static void test4() {
		String[] params = {"-file", "..\\utilities&resources\\ear_files\\ConnectorSample.ear", "-s", "-di", "-js", "-statWS", "-replace"};
		WebDescModifierMain.main(params);
	}
	
	public static void main(String[] args) {
		test1();
	}

}
