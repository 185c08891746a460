/*
 * Holds the configuration key names, the OS flag and the relative directory layout that the proxy
 * filters and the installer use. The path helpers build locations relative to the install root,
 * which callers resolve with new File(i3root, path).
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.io.File;

/**
 * Constants used in logic
 *
 */
public class Constants {
    
	/**
	 * A case-insensitive "win" substring in os.name makes this true; the installer uses it to
	 * choose a .bat or a .sh install script.
	 */
	public static boolean IS_OS_WINDOWS = System.getProperty("os.name").toLowerCase().indexOf("win") !=-1;
	
	public static final String PSS_I3_ROOT_TXT="PssI3Root";
	public static final String PSS_CLUSTER_NAME_TXT="PssClusterName";
	public static final String PSS_INSTANCE_ID_TXT="PssInstanceID";
	public static final String PSS_INSTANCE_NAME_TXT="PssInstanceName";
	public static final String PSS_REMOTE_MODE_TXT="PssRemoteMode";

	public static final String JVM_NAME_PROPERTY="jvm.name";
	public static final String JVM_APPLICATION_PROPERTY = "PRECISE_SSL_APPLICATION";
	public static final String DEFAULT_APPLICATION_NAME = "Default";
	public static final String PRECISE_HOME_PROPERTY="precise.home";
	
    /**
     * Each directory constant ends in a separator, so a file name or subdirectory can be appended
     * directly.
     */
    public static final String I4W_DIR_PATH 			= "products"+File.separator+"www"+File.separator;
    public static final String I4W_BIN_DIR 				= I4W_DIR_PATH+"bin"+File.separator;
    public static final String I4W_INSTANCES_DIR 		= I4W_DIR_PATH+"instances"+File.separator;
    public static final String I4W_INSTALL_DIR 			= I4W_DIR_PATH+"install"+File.separator;
    public static final String I4W_INSTALL_DEPLOY_DIR 	= I4W_DIR_PATH+"install"+File.separator+"deploy"+File.separator;
    public static final String PSWW_FILTER_JAR_NAME		= "psww_filter.jar";
    
	public static final String instanceDir(String instanceId){
        return new StringBuffer()
        .append(I4W_INSTANCES_DIR)
        .append(instanceId)
        .append(File.separator)
        .toString();
	}

	/**
	 * Example on a Unix host: instanceLibDir("7") returns "products/www/instances/7/lib/".
	 */
	public static final String instanceLibDir(String instanceID) {
        return new StringBuffer()
        .append(instanceDir(instanceID))
        .append("lib")
        .append(File.separator)
        .toString();
	}
}
