/*
 * Checks that configured paths grant the read and write access the settings require, and reports
 * the outcome. run passes the command line and the shared settings singleton to
 * Utils.initActionItemsRunner before reading any settings. It then asks the settings for the path
 * list and lets each Path append its own failures to one shared buffer, so the report can list all
 * of them together.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.CheckPermissions;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.ArrayList;

public class CheckPermissions 
{
    /**
     * @param args the command line arguments
     */
    public void run(String[] args) {
        try {
            PermissionsSettings settings = PermissionsSettings.getInstance();
            Utils.initActionItemsRunner(args, settings);
            ArrayList<Path> folders = settings.getFoldersToCheck();
            StringBuilder errors = new StringBuilder();
            for (Path folder : folders) {
                Logger.trace(Logger.FINE, "Checking path as follows:"+Constants.NEW_LINE_STR+folder.toString());
                folder.checkPermissions(errors);
            }
            
            // Missing permissions are only reported; unlike a thrown exception, they do not end
            // the process.
            if (errors.length() != 0) {
                LoggerUtils.printFail(3262, "Missing permissions as follows:~%ERROR_LIST%",
                        "ERROR_LIST="+errors.toString());
                Logger.trace(Logger.CONFIG, "Missing permissions as follows:"+Constants.NEW_LINE_STR+errors.toString());
            } else {
                Logger.trace(Logger.CONFIG, "Permissions OK");
                System.out.println("Permissions OK");
            }
        } catch (Exception ex) {
            LoggerUtils.printFail(3263, "Unable to check permissions:~%ERROR%",
                    "ERROR="+ex.getMessage());
            Logger.severe("6530163", new Object[]{ex},new Object[]{ex});
            ex.printStackTrace();
            // Any failure, including a settings error, ends the JVM with Constants.UNDEFINED as
            // exit status.
            System.exit(Constants.UNDEFINED);
        }
    }
}
