/*
 * Holds the process-wide settings for the start and restart flows: the installation code taken
 * from the command line and the list of Actions built from the settings file. It is a lazily
 * created singleton whose mode comes from the first getInstance call. readCliParams must run
 * before readSettingsFile, because each Action is built with the installation code it sets.
 * readSettingsFile then picks the start or restart section by mode and turns each child of its
 * actions tag into an Action, in document order.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.FilterStarter;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Main;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterStarterSettings extends AbstractSettings {
  private static FilterStarterSettings instance = null;
  
  private String instCode = null;
  private String mode = null;
  
  private ArrayList<Action> actionsToRun = new ArrayList<Action>();
  
  private FilterStarterSettings(String mode) {
    this.mode = mode;
  }
  
  /**
   * Not synchronized; once the instance exists, the mode passed by later calls is ignored.
   */
  public static final FilterStarterSettings getInstance(String mode) {
    if (instance == null) {
      instance = new FilterStarterSettings(mode);
    }
    return instance;
  }
  
  public void readCliParams(String[] args) throws Exception {
    Logger.trace(Logger.FINE, "Parsing CLI parameters '" + Utils.objectArrayToString(args) + "'...");
    
    if (args == null || args.length < 2) {
      throw new Exception("Missing arguments");
    }
  
    StringBuilder errorMsg = new StringBuilder();
    for (int i = 0; i < args.length; i++) {
      // Every argument is scanned, so if both codes appear the last one wins; the stored value
      // uses the constant's spelling, not the argument's case.
      if (args[i].equalsIgnoreCase(Constants.INSTALLATION_CODE_SERVER_SIDE)) {
        this.instCode = Constants.INSTALLATION_CODE_SERVER_SIDE;
      } else if (args[i].equalsIgnoreCase(Constants.INSTALLATION_CODE_DYNAMIC_INST)) {
        this.instCode = Constants.INSTALLATION_CODE_DYNAMIC_INST;
      }
    }
    if (this.instCode == null) {
      errorMsg.append("Must Specify an installation code (" + 
          Constants.INSTALLATION_CODE_SERVER_SIDE + " or "+
          Constants.INSTALLATION_CODE_DYNAMIC_INST);
      errorMsg.append(Constants.NEW_LINE_STR);
    }
    
    // Stored before the error check, so the map receives null when no code was found.
    this.stdinParams.put(Constants.PARAM_INST_CODE, this.instCode);
    
    if (errorMsg.length() != 0) {
      throw new Exception(errorMsg.toString());
    }
    
    Logger.trace(Logger.FINE,"Finished reading CLI parameters. " + 
        Constants.NEW_LINE_STR + "instCode=" + this.instCode);
  }
  
  public void readSettingsFile() throws Exception {
    super.readSettingsFile();
    
    Conf actions = null;
    if (Main.CLI_START_FILTER.equalsIgnoreCase(this.mode)) {
      actions = this.settingsFile.getConf(Constants.XML_START_AGENT_TAG).getConf(Constants.XML_TAG_ACTIONS);
    } else if (Main.CLI_RESTART_FILTER.equalsIgnoreCase(this.mode)) {
      actions = this.settingsFile.getConf(Constants.XML_RESTART_AGENT_TAG).getConf(Constants.XML_TAG_ACTIONS);
    } else {
      throw new Exception("Unsupported mode '" + this.mode + "'");
    }
    
    Iterator<Conf> actionsIter = actions.getConfs();
    while(actionsIter.hasNext()) {
      Conf actionConf = actionsIter.next();
      
      // If an Action constructor throws, the loop stops and the actions already added stay in the
      // list; calling this method again appends to the same list.
      Action action = new Action(actionConf, this.instCode, getInstanceID());
      this.actionsToRun.add(action);
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(1024);
    
    Iterator<Action> iter = actionsToRun.iterator();
    while (iter.hasNext()) {
      Action action = iter.next();
      
      sb.append(action.toString());
      sb.append(Constants.NEW_LINE_STR);
      sb.append(Constants.NEW_LINE_STR);
    }

    return sb.toString();
  }
  public String getInstallationCode() {
    return instCode;
  }
  
  public ArrayList<Action> getActionsToRun() {
    return actionsToRun;
  }
}
