/*
 * Runs the configured actions. It loads the settings singleton for the mode in args[0], reads
 * command-line and settings-file values, then runs each action in list order while printing
 * progress. A failure while reading settings, or the first action that throws, ends the process
 * with Constants.UNDEFINED as the exit code, so later actions do not run.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterStart {
  public void run(String[] args) {
    FilterStarterSettings settings = FilterStarterSettings.getInstance(args[0]);
    Utils.initActionItemsRunner(args, settings);
    
    try {
      settings.readCliParams(args);
      settings.readSettingsFile();
      
      Logger.trace(Logger.FINE, "Read the following settings:" + Constants.NEW_LINE_STR + settings.toString());
    } catch (Exception e) {
      LoggerUtils.printFail(3201, "Unable to read params", "exception=" + e.getMessage());
      Logger.severe("6530160", 
          new Object[] { e }, 
          new Object[] { e });
      
      e.printStackTrace();
      System.exit(Constants.UNDEFINED);
    }
    
    Action action = null;
    try {
      ArrayList<Action> actionToRun = settings.getActionsToRun();
      if (actionToRun.size() == 0) {
        LoggerUtils.printProgress(100);
        return;
      }
      
      // Integer division: with 3 actions the step is 33, so progress shows 5, 33 and 66, then 99
      // after the loop; with more than 100 actions the step is 0.
      int progressInc = 100 / actionToRun.size();
      int i=0;
      for (Iterator<Action> iter = actionToRun.iterator(); iter.hasNext();) {
        action = iter.next();
        String cmdName = action.getName();
        
        int progress = progressInc * i;
        progress = progress == 0 ? 5 : progress; // just to show progress - even if just started
        LoggerUtils.printProgress(progress, 
            3269, 
            "Running command: " + cmdName,
            "CMD=" + cmdName);
        
        // Incremented before run, so after the loop i equals the number of actions run.
        i++;
        action.run();
      }
      
      LoggerUtils.printProgress(progressInc * i);
    } catch (Exception ex) {
      // DontPrintException means the output was already printed, so the failure report and stack
      // trace are skipped; the severe log and the exit still happen.
      if (!(ex instanceof DontPrintException)) {
        LoggerUtils.printFail(3268, 
            "Unable to run command %CMD%:~%ERROR%",
            "ERROR=" + ex.getMessage(), 
            action != null ? "CMD=" + action.getName() : null);
        
        ex.printStackTrace();
      }
      
      Logger.severe("6530162", 
          new Object[] { action != null ? action.getName() : "", ex.getMessage() },
          new Object[] { ex });
      
      System.exit(Constants.UNDEFINED);
    }
  }
}
