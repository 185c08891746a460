/*
 * Runs the file-updater action item in two phases: it reads and checks the CLI parameters and
 * loads the settings file, which registers one processor per matching web server file, then
 * applies each processor's actions to its file. A failure in either phase is logged, its stack
 * trace printed and the process exits with Constants.UNDEFINED.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

public class FileUpdater {
	public void run(String[] args) {
		final FileUpdaterSettings settings = FileUpdaterSettings.getInstance();
		Utils.initActionItemsRunner(args, settings);

		try {
			// Order matters: readSettingsFile uses the action and component set here to configure
			// ActionManager and build each FileProcessor.
			settings.readCliParams(args);
			settings.checkParametersLegality();
			settings.readSettingsFile();
			Logger.trace(Logger.FINE,
					"Read the following settings:" + Constants.NEW_LINE_STR + settings.toString());
		} catch (Exception e) {
			LoggerUtils.printFail(3201, "Unable to read params", "exception=" + e.getMessage());
			Logger.severe("6530160", new Object[] { e.getMessage() }, new Object[] { e });

			e.printStackTrace();

			System.out
					.println("Excpected the following syntax: " + Constants.NEW_LINE_STR + settings.getSyntax());
			System.exit(Constants.UNDEFINED);
		}

		try {
			// Works on the static file map filled by readSettingsFile; if the map is empty,
			// nothing happens. The first failing file stops the loop, and files processed before
			// it stay rewritten, with their backups kept.
			FileProcessor.runActionsOnFiles();
		} catch (Exception ex) {
			LoggerUtils.printFail(3255, "Unable to modify web server file(s)",
					"ERROR=" + ex.getMessage());
			ex.printStackTrace();
			Logger.severe("6530161", new Object[] { ex.getMessage() }, new Object[] { ex });
			System.exit(Constants.UNDEFINED);
		}
	}
}
