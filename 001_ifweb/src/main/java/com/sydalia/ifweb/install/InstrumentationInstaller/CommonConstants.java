/*
 * Holds static integer codes only; the private constructor keeps the class from being
 * instantiated.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

/**
 * Constants shared by the installer tools.
 */
public class CommonConstants {

	/**
	 * Where DebugClass writes its messages: its per-run file or the console.
	 */
	public static final int DEBUG_FILE = 1;
	public static final int DEBUG_SCREEN = 2;

	private CommonConstants() {
	}
}
