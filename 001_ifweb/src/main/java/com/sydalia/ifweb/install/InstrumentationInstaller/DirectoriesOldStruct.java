/*
 * Holds three package-private string fields, all defaulting to empty strings.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

class DirectoriesOldStruct {

		String names = "";
		String subFolders = "";
		String backup = "";
	}
