/*
 * Describes a shell command with separate Windows and Unix forms and decides success or failure by
 * searching its output with two regular expressions. The constructor requires both command lines,
 * while the name, the two patterns and the print-on-fail flag are optional. run picks the form for
 * the current OS and runs it through Utils.runCommandLine. It then ends in one of three ways: a
 * normal return on a success match, a failure exception on a fail match, or PrintException when
 * neither pattern matches.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.Date;
import java.util.Iterator;

public class Command {

  private String name;
  
  private String winCmd;
  private String unixCmd;
  
  private String successRegexp;
  private String failRegexp;
  
  /**
   * When true, a fail match prints the full output here and throws DontPrintException so the
   * caller does not report it again.
   */
  private boolean printOutOnFail = false; 
  
  public Command(Conf cmdConf) throws Exception {
    Iterator<Conf> iterProps = cmdConf.getConfs();
    while(iterProps.hasNext()) {
      Conf commandProperty = iterProps.next();
      String tagName = commandProperty.getHeader();
      String tagVal = commandProperty.getValue().trim();
      
      if (Constants.XML_TAG_CMD_WIN.equals(tagName)) {
        winCmd = Utils.insertParamsToText(tagVal);
      } else if (Constants.XML_TAG_CMD_UNIX.equals(tagName)) {
        unixCmd = Utils.insertParamsToText(tagVal);
      } else if (Constants.XML_TAG_SUCCESS.equals(tagName)) {
        successRegexp = tagVal;
      } else if (Constants.XML_TAG_FAIL.equals(tagName)) {
        failRegexp = tagVal;
      } else if (Constants.XML_TAG_NAME.equals(tagName)) {
        name = Utils.insertParamsToText(tagVal);
      } else if (Constants.XML_TAG_PRINT_ON_FAIL.equals(tagName)) {
        printOutOnFail = Boolean.valueOf(tagVal);
      }
    }
    
    // Validate
    if (winCmd == null) {
      throw new Exception("Missing 'cmd-win', under '" + cmdConf.getHeader() + "'");
    }
    if (unixCmd == null) {
      throw new Exception("Missing 'cmd-unix', under '" + cmdConf.getHeader() + "'");
    }
  }
  
  public String toString() {
    return "name = '" + name + "'" + Constants.NEW_LINE_STR +
      "winCmd = '" + winCmd + "'" + Constants.NEW_LINE_STR + 
      "unixCmd = '" + unixCmd + "'" + Constants.NEW_LINE_STR + 
      "successRegexp = '" + successRegexp + "'" + Constants.NEW_LINE_STR +
      "failRegexp = '" + failRegexp + "'" + Constants.NEW_LINE_STR +
      "printOutOnFail = '" + printOutOnFail;
  }

  public void run() throws Exception {
    // Constants.IS_OS_WINDOWS alone selects the form; the other form is never run.
    String cmdStr = Constants.IS_OS_WINDOWS ? winCmd : unixCmd;
    String logMsg = new Date().toString() + " Running command '" + name + "': command line='" + cmdStr + "'";
    
    // Log
    System.out.println(logMsg);
    Logger.trace(Logger.CONFIG, logMsg);
    
    // Run
    String output = Utils.runCommandLine(cmdStr);
    Logger.trace(Logger.CONFIG, "Command '" + cmdStr + "' output:" + Constants.NEW_LINE_STR + output);
    
    // Validate success or fail
    if (Utils.indexOfRegex(output, successRegexp) != -1) {
      String msg = new Date().toString() + " Command '" + cmdStr + "' ended with success";
      System.out.println(msg);
      Logger.trace(Logger.CONFIG, msg);
      return;
    }
    if (Utils.indexOfRegex(output, failRegexp) != -1) {
      String msg;
      if (printOutOnFail) {
        // Joins a plus sign and FAIL, dropping spaces or tabs around the plus, and appends
        // -RESOURCE; for example 'disk + FAIL' becomes 'disk+FAIL-RESOURCE'.
        output = output.replaceAll("[ \\t]*\\+[ \\t]*FAIL", "\\+FAIL-RESOURCE");
        System.out.println(new Date().toString() + " Command '" + name + "' output:" + Constants.NEW_LINE_STR + "'" + output + "'");
        throw new DontPrintException("Command '" + name + "' ended with failure. output:" + 
            Constants.NEW_LINE_STR + "'" + output + "'");
      } else {
        // Without print-on-fail only a short error line is printed, while the thrown
        // PrintException still carries the whole output.
        msg = new Date().toString() + " Command '" + name + "' ended with error";
      }
      System.out.println(msg);
      throw new PrintException("Command '" + name + "' ended with failure. output:" + Constants.NEW_LINE_STR + "'" + output + "'");
    }
    // Reached only when neither pattern matched; the command is then treated as failed.
    String msg = "Unknown output from command '" + name + "':" + Constants.NEW_LINE_STR + "'" + output + "'";
    System.out.println(new Date().toString() + " " + msg);
    throw new PrintException(msg);
  }

  public String getName() {
    return name;
  }
}
