/*
 * Writes the normalized wanted site name to the registry path from SiteNameSettings, after
 * initializing settings from the arguments. The current value is read only for the log message.
 * Any other failure prints an error and exits with Constants.UNDEFINED.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.SiteName;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.LoggerUtils;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class SiteNameUpdater {

  public void run(String[] args) {
    try {

      SiteNameSettings settings = SiteNameSettings.getInstance();
      Utils.initActionItemsRunner(args, settings);
      String siteNamePath = SiteNameSettings.getSiteNameRegPath();
      String oldSiteName = "NA";
      // A failed read is not fatal. The update goes ahead, and "NA" is shown as the old name.
      try {
        oldSiteName = QuickRegistry.getValue(siteNamePath);
      } catch (PssInternalException ex1) {
        Logger
            .trace(Logger.CONFIG,
                "Site name is missing from registry. continuing with the site name update");
      }
      String wantedSiteName =
          normalizeSiteName(SiteNameSettings.getSiteName());

      String msg =
          "Updating site name from '" + oldSiteName + "' to '"
              + wantedSiteName + "'";
      Logger.trace(Logger.CONFIG, msg);
      // Printing the message to stdout as well as the log makes the change visible in the console
      // output.
      System.out.println(msg);
      
      QuickRegistry.setValue(siteNamePath, wantedSiteName);
    } catch (Exception ex) {
     
        LoggerUtils.printFail(3261, "Unable to update site name: %ERROR%",
            "ERROR=" + ex.getMessage());
      
      ex.printStackTrace();
      Logger.severe("6530164", new Object[]{ex}, new Object[]{ex});
      Logger.trace(Logger.WARNING, "Unable to update site name: " + ex);
      System.exit(Constants.UNDEFINED);
    }
  }





  /**
   * Null or blank input returns Constants.DEFAULT_SITE_NAME. Otherwise the trimmed name gets
   * Constants.SITE_NAME_PREFIX prepended unless it already starts with it. For example, with
   * prefix P, " shop " becomes "Pshop", and "Pshop" stays unchanged.
   */
  private String normalizeSiteName(String wantedSiteName) {

    if (wantedSiteName == null) {
      return Constants.DEFAULT_SITE_NAME;
    }

    wantedSiteName = wantedSiteName.trim();

    if (wantedSiteName.equals("")) {
      return Constants.DEFAULT_SITE_NAME;
    }

    if (!wantedSiteName.startsWith(Constants.SITE_NAME_PREFIX)) {
      wantedSiteName = Constants.SITE_NAME_PREFIX + wantedSiteName;
    }

    return wantedSiteName;
  }


}
