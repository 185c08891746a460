/*
 * Runs a Windows command taken from the SCRIPT_TO_RUN stdin parameter through "cmd /c", after
 * Utils.initActionItemsRunner has loaded the settings from the arguments. The process output is
 * collected and searched for ":FAIL". Such a failure, or any exception, is logged and the JVM
 * exits with Constants.UNDEFINED.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.IIsIsapiHandler;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AddWildCardIsapiHandler {

  public void run(String[] args) {
    try {

      AddWildCardIsapiHandlerSettings settings =
          AddWildCardIsapiHandlerSettings.getInstance();
      Utils.initActionItemsRunner(args, settings);
      String command = AddWildCardIsapiHandlerSettings.getCommand();

      // An empty command skips the process entirely and returns normally.
      if (!command.equalsIgnoreCase("")) {
        // The command is split on single spaces and the first seven tokens are passed. Fewer
        // tokens throw an index exception, which reaches the catch below. Tokens past the seventh
        // are not passed.
        String[] cmd = command.split(" ");
        ProcessBuilder builder =
            new ProcessBuilder("cmd", "/c", cmd[0], cmd[1], cmd[2], cmd[3],
                cmd[4], cmd[5], cmd[6]);
        // Merging stderr into stdout puts all output on one stream, so the ":FAIL" search sees
        // both.
        builder.redirectErrorStream(true);
        Process p = builder.start();

        // Check if Failed.
        checkIfSuccess(p);
      }

    } catch (Exception ex) {
      LoggerUtils.printFail(3261, "Unable to add Isapi Handler: %ERROR%",
          "ERROR=" + ex.getMessage());
      ex.printStackTrace();
      Logger.severe("6530164",
          new Object[]{ex}, new Object[]{ex});
      Logger.trace(
          Logger.WARNING,
          "Unable to add Isapi Handler: " + ex);
      System.exit(Constants.UNDEFINED);
    }
  }

  /**
   * Reads the process output until it closes and joins the lines with no separator. A ":FAIL"
   * anywhere in the joined text counts as failure; any other output is logged as info.
   */
  private void checkIfSuccess(Process p) throws IOException {

    // Read ErrorStream.
    BufferedReader br =
        new BufferedReader(new InputStreamReader(p.getErrorStream()));

    String line;
    StringBuilder sb = new StringBuilder();
    while ((line = br.readLine()) != null) {
      sb.append(line);
    }
    br.close();

    // Read InputStream.
    br = new BufferedReader(new InputStreamReader(p.getInputStream()));

    while ((line = br.readLine()) != null) {
      sb.append(line);
    }
    br.close();

    String res = sb.toString();
    if (res.contains(":FAIL")) {
      LoggerUtils.printFail(3261, "Unable to add Isapi Handler: %ERROR%",
          "ERROR=" + sb.toString());
      Logger.trace(
          Logger.WARNING,
          "Unable to add Isapi Handler: " + sb.toString());
      System.exit(Constants.UNDEFINED);
    } else {
      Logger.trace(
          Logger.INFO,
          "Isapi Handler Output: " + sb.toString());
    }

  }

  public static void main(String[] args) {
  }

}
