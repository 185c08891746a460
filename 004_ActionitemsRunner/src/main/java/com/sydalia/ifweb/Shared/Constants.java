/*
 * Builds the configuration folder and the cluster and instance registry paths for the install
 * tools on top of the inherited proxy filter paths, and names the two installation codes and the
 * platform line separator.
 */
package com.sydalia.ifweb.Shared;

/**
 * Constants shared by the install-time tools, on top of the proxy filter's OS flag and
 * products/www paths.
 */
public class Constants extends com.sydalia.ifweb.Collection.Filters.proxyFilter.Constants {

	/**
	 * The running platform's line separator; RulesTest expects it as the newline chosen for text
	 * that has no line break of its own.
	 */
	public static final String NEW_LINE_STR = System.getProperty("line.separator");

	/**
	 * The configuration folder, relative to the i3 root: products/www/conf.
	 */
	public static final String I4W_CONF_DIR = I4W_DIR_PATH + "conf";

	/**
	 * The installation codes that the agent is started or restarted for.
	 */
	public static final String INSTALLATION_CODE_SERVER_SIDE = "server-side";
	public static final String INSTALLATION_CODE_DYNAMIC_INST = "dynamic-inst";

	/**
	 * Both prefixes end in a slash, so a name is appended with no separator of its own.
	 */
	private static final String CLUSTERS_REGISTRY_PATH_PREFIX = "registry/clusters/www/";
	private static final String INSTANCES_REGISTRY_PATH_PREFIX = "registry/instances/www/";

	/**
	 * Example: clusterRegPath("c1") gives "registry/clusters/www/c1".
	 */
	public static String clusterRegPath(String clusterName) {
		// The name is not checked: a null name gives "registry/clusters/www/null", and a name
		// holding "/" adds path levels.
		return CLUSTERS_REGISTRY_PATH_PREFIX + clusterName;
	}

	/**
	 * Example: instanceRegPath("host1", "inst1") gives "registry/instances/www/host1/inst1".
	 */
	public static String instanceRegPath(String serverName, String instanceName) {
		// Server and instance names are joined unchecked, so either one holding "/" adds levels to
		// the path.
		return INSTANCES_REGISTRY_PATH_PREFIX + serverName + "/" + instanceName;
	}
}
