/*
 * Singleton settings for the site name update. It reads the wanted site name and a cluster flag
 * from the stdin parameters and builds the registry path that holds the site name. That path
 * starts from the cluster's registry path, or from the instance path built from server and
 * instance name.
 */
package com.sydalia.ifweb.install.ActionitemsRunner.SiteName;

import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;

public class SiteNameSettings extends AbstractSettings{

  private static final SiteNameSettings instance = new SiteNameSettings();

  private SiteNameSettings() {

  }

  public static final String INSTANCE_REGISTRY_PATH_PREFIX = "registry/instances/www/";
  public static final String SITE_NAME_REGISTRY_SUFFIX ="/general/connection-params/site-name";



  public static SiteNameSettings getInstance() {
    return instance;
  }

  public static String getSiteName() {
    return stdinParams.get(Constants.PARAM_SITE_NAME);
  }

  /**
   * Only the exact strings "1" and "true" give true. A missing value, "TRUE" or "yes" all give
   * false.
   */
  public static boolean isCluster() {
    String strIsCluster = stdinParams.get(Constants.PARAM_IS_CLUSTER);
    if (strIsCluster != null) {
      return strIsCluster.equals("1") || strIsCluster.equals("true");
    }

    return false;
  }

  public static String getSiteNameRegPath() {
    String clusterName = AbstractSettings.getClusterName();
    String path = null;

    // Both conditions are required. A cluster name with the flag off still uses the instance path.
    if (clusterName != null && isCluster()) {
      path = Constants.clusterRegPath(clusterName);
    }
    else {
      path =
              Constants.instanceRegPath(AbstractSettings.getInstanceServerName(),
                      AbstractSettings.getInstanceName());
    }
   
    return path + SiteNameSettings.SITE_NAME_REGISTRY_SUFFIX;

  }

}
