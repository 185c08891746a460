/*
 * Holds the settings of one modifier run, built from command-line arguments by parseOptions and
 * read through getters. parseOptions walks the arguments once and consumes the following value for
 * -file, -list, -i3root, -instanceId and -clusterName. It then rejects combinations that leave
 * nothing to do. Setters let callers adjust a parsed object afterwards; isBackup starts true and
 * no argument changes it.
 */
package com.sydalia.ifweb.install.WebDescModifier;

public class ModifierOptions {
	/**
	 * Action codes; action is not assigned before parsing, so a run with no action flag gets
	 * ACTION_ADD (0).
	 */
	public static final int ACTION_ADD = 0;
	public static final int ACTION_REMOVE = 1;
	public static final int ACTION_VERIFY = 2;
	public static final int ACTION_REMOVE_ALL = 3;
	
	public static final int STAT_FILTER_TYPE_WL = 1;
	public static final int STAT_FILTER_TYPE_WS = 2;

	/**
	 * Values of sFilterType; parseOptions sets only S_FILTER_TYPE, via -s.
	 */
	public static final int S_FILTER_TYPE_NONE = 0;
	public static final int S_FILTER_TYPE = 1;
	public static final int S_FILTER_TYPE_WL = 2;
	public static final String STDIN_PARAM_ACTIONS = "WEB_MODIFY_PARAMS";
	public static final String PARAM_PATH_LIST = "-list";  // indication that the location is an application list
	
	public static final String AUTO_RUN_INDICATION = "-autoRanByActionItems";
	
	private String path;
	/**
	 * Filled by -list; validation requires either this or path.
	 */
	private String[] pathArray = null;
	private int action;
	private boolean isOverwrite;
	private int sFilterType;
	private boolean isDIFilter;
	private boolean wsAgentsServlet;
	private String i3root;
	private String instanceId;
	private String clusterName;
	public String getClusterName() {
		return clusterName;
	}

	public boolean isProxy() {
		return isProxy;
	}

	public boolean isRemote() {
		return isRemote;
	}

	/**
	 * These flags are read by the getters above; only setBackup changes isBackup.
	 */
	private boolean isProxy=false;
	private boolean isBackup = true;
	private boolean askUser = false;
	private boolean isRemote = false;

	
	public static ModifierOptions parseOptions(String[] cmdArgs) throws ModifierException {
		boolean overWriteWasSet = false;
    	int i = 0;
    	String[] options = cmdArgs;
        ModifierOptions updaterOptions = new ModifierOptions();
        
        while (i < options.length) {
            // When several action flags appear the last one wins, and -replace and -noreplace
            // likewise overwrite each other.
            String option = options[i++];
            if (option.equals("-file")) {
            	checkLength(i, options.length, "-file");
                updaterOptions.path = options[i++];
            } else if (option.equals(PARAM_PATH_LIST)) {
            	checkLength(i, options.length, PARAM_PATH_LIST);
                // Example: "-list" followed by "a.ear;b.war" gives pathArray ["a.ear","b.war"].
                updaterOptions.pathArray = options[i++].split(";");
            } else if (option.equals("-add")) {
            	updaterOptions.action = ACTION_ADD;
            } else if (option.equals("-remove")) {
            	updaterOptions.action = ACTION_REMOVE;
            } else if (option.equals("-removeAll")) {
            	updaterOptions.action = ACTION_REMOVE_ALL;
            } else if (option.equals("-verify")) {
            	updaterOptions.action = ACTION_VERIFY;
            } else if (option.equals("-replace")) {
            	updaterOptions.isOverwrite = true;
            	overWriteWasSet = true;    // do not allow the action if option was not specified
            } else if (option.equals("-noreplace")) {
            	updaterOptions.isOverwrite = false;
            	overWriteWasSet = true;    // do not allow the action if option was not specified
            } else if (option.equals("-s")) {
            	updaterOptions.sFilterType = S_FILTER_TYPE;
            } else if (option.equals("-di")) {
            	updaterOptions.isDIFilter = true;
            } else if (option.equals("-js")) {
            	updaterOptions.wsAgentsServlet = true;
            } else if (option.equals("-i3root")) {
            	checkLength(i, options.length, "-i3root");
                updaterOptions.i3root = options[i++];
            } else if (option.equals("-instanceId")) {
            	checkLength(i, options.length, "-instanceId");
                updaterOptions.instanceId = options[i++];
            } else if (option.equals("-clusterName")) {
            	checkLength(i, options.length, "-clusterName");
                updaterOptions.clusterName = options[i++];
            } else if (option.equals("-ask")) {
            	updaterOptions.askUser = true;
            } else if (option.equals("-proxy")) {
            	updaterOptions.isProxy = true;	
            } else if (option.equals("-remote")) {
                updaterOptions.isRemote = true;
            } else if (option.equals(AUTO_RUN_INDICATION)) {
                // do nothing
            } else {
            	// unknown options are reported and ignored
            	System.err.println("WARNING: Ignoring unknown option - " + option);
            }
        }
        
        // Validation runs after all arguments are read, so option order does not matter. Example:
        // {"-file","x.ear","-noreplace","-di"} passes with action ACTION_ADD, while dropping "-di"
        // fails the third check unless -removeAll is present.
        if (updaterOptions.path == null && updaterOptions.pathArray == null) {
        	throw new ModifierException("Error: either -file or -list must be specified");
        }
        // The flag records whether either choice was given, since isOverwrite alone cannot tell an
        // explicit false from the default.
        if (!overWriteWasSet) {
        	throw new ModifierException("Error: either -replace or -noreplace must be specified");
        }
        // -removeAll needs no filter choice; any other action needs at least one of -s, -di or
        // -js, and -proxy or -remote alone do not count.
        if (updaterOptions.action != ACTION_REMOVE_ALL && updaterOptions.sFilterType == S_FILTER_TYPE_NONE && !updaterOptions.isDIFilter && !updaterOptions.isWsAgentsServlet()) {
        	throw new ModifierException("Error: not enough parameters.");
        }
        return updaterOptions;
	}
	
	/**
	 * i already points past the option name, so i >= length means its value is absent; e.g.
	 * {"-file"} gives i 1 and length 1 and throws.
	 */
	private static void checkLength(int i, int length, String paramName) throws ModifierException {
		if (i >= length) {
        	throw new ModifierException(paramName + " specified without a value");
        }
	}

	/**
	 * Prints usage to stdout; parseOptions does not call it.
	 */
	public static void printOptions() {
		System.out.println("Usage: \n-file <file-path> <action> <-replace | -noreplace> <options>\n\n" +
			"The <file-path> is web application archive (.ear or .war) or web.xml file.\n<file-path> can be also directory to search for web applications\n\n" +
			"Use -replace to update the original application file (a backup is created) or -noreplace to only create a reference file\n\n" +
			"The <action> is <-add | -remove | -removeAll | -verify>\n\n" +
			"The <options> are\n" +
			"-ask\tAsk before web.xml modification\n" +
			"-s\tServer side filter\n" +
			"-di\tDynamic instrumentation filter\n" +
			"-proxy\tuse proxy filters for cluster installation\n" +
			"-js\tWebsphere 6 pssAgentsServlet\n" +
			"-i3root\t[string] i3 root to be added as filter init-param\n" +
			"-clusterName\t[string] i3 cluster name to be added as filter init-param\n" +
			"-instanceId\t[string] i3 instance id to be added as filter init-param\n\n");
	}

	public String getPath() {
		return path;
	}
	
	public String[] getPathArray() {
		return pathArray;
	}
	
	public void setPath(String file) {
		this.path = file;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
	
	public boolean isOverwrite() {
		return isOverwrite;
	}

	public void setOverwrite(boolean isOverwrite) {
		this.isOverwrite = isOverwrite;
	}

	public boolean isDIFilter() {
		return isDIFilter;
	}

	public void setDIFilter(boolean isDIFilter) {
		this.isDIFilter = isDIFilter;
	}

	public boolean isWsAgentsServlet() {
		return wsAgentsServlet;
	}
	
	public void setWsAgentsServlet(boolean wsAgentsServlet) {
		this.wsAgentsServlet = wsAgentsServlet;
	}
	
	public int getSFilterType() {
		return sFilterType;
	}

	public void setSFilterType(int filterType) {
		this.sFilterType = filterType;
	}

	public boolean isBackup() {
		return isBackup;
	}

	public void setBackup(boolean isBackup) {
		this.isBackup = isBackup;
	}

	public String getI3root() {
		return i3root;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public boolean isAskUser() {
		return askUser;
	}
}
