/*
 * Singleton settings holder. getCommand returns the command line stored under SCRIPT_TO_RUN in the
 * stdin parameters inherited from AbstractSettings, which Utils.initActionItemsRunner fills.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.IIsIsapiHandler;

import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;

public class AddWildCardIsapiHandlerSettings extends AbstractSettings {

  private static final AddWildCardIsapiHandlerSettings instance =
      new AddWildCardIsapiHandlerSettings();

  public static final String SCRIPT_TO_RUN = "SCRIPT_TO_RUN";

  private AddWildCardIsapiHandlerSettings() {

  }

  public static AddWildCardIsapiHandlerSettings getInstance() {
    return instance;
  }

  public static String getCommand() {
    return stdinParams.get(SCRIPT_TO_RUN);
  }

}
