/*
 * Entry point that chooses one action by the first argument, matched case-insensitively, and
 * passes the full argument array to that action's run method. After run returns, it prints the
 * success block. An empty argument list or an unknown command prints a message and exits with -1.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.CheckPermissions.CheckPermissions;
import com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater.FileUpdater;
import com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter.FilterStart;
import com.sydalia.ifweb.install.ActionitemsRunner.IIsIsapiHandler.AddWildCardIsapiHandler;
import com.sydalia.ifweb.install.ActionitemsRunner.SiteName.SiteNameUpdater;

public class Main {

	public static final String CLI_UPDATE_FILES = "-update-files";
	public static final String CLI_SITE_NAME = "-site-name";
	public static final String CLI_CHECK_PERMISSION = "-check-permissions";
	public static final String CLI_START_FILTER = "-start-filter";
	public static final String CLI_INSTALL_HANDLER_IIS = "-install-handler-iis";
	public static final String CLI_RESTART_FILTER = "-restart-filter";
	
	public static void main(String[] args) {
		System.out.println("ActionitemsRunner - starting...");

		// Exiting here keeps args[0] from being read on an empty array.
		if (args.length < 1) {
			System.out.println("ActionitemsRunner: Not enough arguments.");
			System.exit(Constants.UNDEFINED);
		}
		
		if (CLI_UPDATE_FILES.equalsIgnoreCase(args[0])) {
			new FileUpdater().run(args);
		} else if (CLI_SITE_NAME.equalsIgnoreCase(args[0])) {
			new SiteNameUpdater().run(args);
		} else if (CLI_CHECK_PERMISSION.equalsIgnoreCase(args[0])) {
			new CheckPermissions().run(args);
		} else if (CLI_START_FILTER.equalsIgnoreCase(args[0]) || CLI_RESTART_FILTER.equalsIgnoreCase(args[0])) {
			new FilterStart().run(args);
		} else if (CLI_INSTALL_HANDLER_IIS.equalsIgnoreCase(args[0])) {
			new AddWildCardIsapiHandler().run(args);
		} else {
			LoggerUtils.printFail("Unknown command '" + args[0] + "'");
			System.exit(Constants.UNDEFINED);
		}
		// Printed after the chosen action's run returns.
		LoggerUtils.printSuccess();
		
		Logger.config("6530190", "ActionItemsRunner");
	}
}
