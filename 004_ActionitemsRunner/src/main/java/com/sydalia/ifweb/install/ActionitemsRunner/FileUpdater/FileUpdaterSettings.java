package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.AbstractSettings;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.io.File;
import java.util.Iterator;

/**
 * Represents the objects which passed by the action items runner
 * and are needed for this action item.
 * <p>
 * The object read and stores the passed information and provide it to 
 * any third-party object which wants it.
 * @see AbstractSettings for more info.
 */
public class FileUpdaterSettings extends AbstractSettings {
	private final static FileUpdaterSettings instance = new FileUpdaterSettings();
	
	/**
	 * Shared static entries. The -alias entry's tag name can be changed for the rest of the
	 * process by readCliParams.
	 */
	private static final Component[] components = 
	{
		new Component(Constants.COMPONENT_SERVER_SIDE_FILTER_STR, "comp-server-side-filter"),
		new Component(Constants.COMPONENT_ALIAS_STR, "comp-alias"),
		new Component(Constants.COMPONENT_STATISTICS_STR, "comp-statistics")
	};
	
	private String webServerTypeStr;
	private Component wantedComponent;

	// The purpose of the executed action: Add or remove
	private String actionName;
		
	/**
	 * Private constructor, Singlton
	 */
	private FileUpdaterSettings() {
		webServerTypeStr = null;
		wantedComponent = null;
		actionName = null;
	}
	
	/**
	 * 
	 * @return the initialized Singlton instance.
	 */
	public static final FileUpdaterSettings getInstance() {
		return instance;
	}
	
	/**
	 * Parses the args array given by the Action items runner:
	 * the web server type, the component, the action and the
	 * optional ssl, bits, magnus-file and obj-file values.
	 * @param args 
	 */
	public void readCliParams(final String[] args) throws Exception {
		Logger.trace(Logger.FINE, "Parsing CLI parameters '" + Utils.objectArrayToString(args) + "'...");
		if (args == null) {
			throw new Exception("Missing arguments");
		}
		
		StringBuilder errorMsg = new StringBuilder();
		
		// Later arguments override earlier ones: "-add -remove" ends with actionName "remove".
		// Unrecognised arguments are silently ignored.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("Apache")) {
				webServerTypeStr = "Apache";
			} else
			if (args[i].equalsIgnoreCase("iPlanet")) {
				webServerTypeStr = "iPlanet";
			} else
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_ACTION_REMOVE)) {
				actionName = Constants.ACTION_REMOVE_TAG_STR;
			} else
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_ACTION_ADD)) {
				// "-add" is stored as the action name "insert", which is what
				// ActionManager.setWantedAction receives.
				actionName = Constants.ACTION_ADD_TAG_STR;
			} else 
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_SSL)) {
				// Value flags consume the next argument, so "-bits 64" stores "64" under "bits".
				// The value itself is validated later by checkParametersLegality.
				i++;
				if (i >= args.length) {
					throw new Exception("Missing value of key '-ssl'");
				}
				stdinParams.put(Constants.PARAM_IS_WEBSERVER_SSL, args[i]);
				
			} else
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_BITS)) {
				i++;
				if (i >= args.length) {
					throw new Exception("Missing value of key '-bits'");
				}
				stdinParams.put(Constants.PARAM_WEBSERVER_BIT_LEVEL, args[i]);
				
			} else
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_MAGNUS_FILE)) {
				i++;
				if (i >= args.length) {
					throw new Exception("Missing value of key '-magnus-file'");
				}
				stdinParams.put(Constants.PARAM_WEBSERVER_MAGNUS_FILE, args[i]);
				 
			} else
			if (args[i].equalsIgnoreCase(Constants.CLI_STR_OBJ_FILE)) {
				i++;
				if (i >= args.length) {
					throw new Exception("Missing value of key '-obj-file'");
				}
				stdinParams.put(Constants.PARAM_WEBSERVER_OBJ_FILE, args[i]);
			} else {
				Component temp = getComponentByCliArg(args[i]);
				if (temp != null) {
				    // For a 2.4.x server the alias component is read from
				    // the 'comp-alias-2.4' settings XML tag instead of 'comp-alias'.
				    if (temp.commandLineArgName.equalsIgnoreCase(Constants.COMPONENT_ALIAS_STR) &&
					"2.4.x".equalsIgnoreCase(getServerVersion())) {
					// This changes the shared static entry, not a copy, so it stays changed for
					// any later lookup of -alias in this process.
					temp.settingsXmlTagName = "comp-alias-2.4";
				    }
				    wantedComponent = temp;
				}
			}
		}
		
		// All missing parts are collected and reported in a single exception instead of stopping
		// at the first.
		if (webServerTypeStr == null) {
			errorMsg.append("Must Specify web server type.");
			errorMsg.append(Constants.NEW_LINE_STR);
		}
		if (actionName == null) {
			errorMsg.append("Must Specify an action.");
			errorMsg.append(Constants.NEW_LINE_STR);
		}
		if (wantedComponent == null) {
			errorMsg.append("Must Specify a component.");
			errorMsg.append(Constants.NEW_LINE_STR);
		}
		
		if (errorMsg.length() != 0) {
			throw new Exception(errorMsg.toString());
		}
		
		Logger.trace(Logger.FINE, "Finished reading CLI parameters. " + Constants.NEW_LINE_STR +
			"actionName=" + actionName + Constants.NEW_LINE_STR +
			"wantedComponent=" + wantedComponent.toString() + Constants.NEW_LINE_STR +
			"(webServerTypeStr=" + webServerTypeStr + ")");
	}
	
	/**
	 * The match is case-sensitive, unlike the other flags, so "-S" or "-Alias" is ignored.
	 */
	private Component getComponentByCliArg(String cliArg) {
		for (int i = 0; i < components.length; i++) {
			if (components[i].commandLineArgName.equals(cliArg)) {
				return components[i];
			}
		}
		return null;
	}
	
	/**
	 * Returns the string which describes how this action item should be used.
	 */
	public String getSyntax() {
			return "parameters:" + Constants.NEW_LINE_STR + 
			"<web-server> <component> <action> " +
			"[-ssl <yes|no> " +
			"-bits <32|64> " +
			"-magnus-file <iplanet-magnus.conf-file-full-path> " +
			"-obj-file <iplanet-obg.cof-file-full-path>" +
			Constants.NEW_LINE_STR +
			Constants.NEW_LINE_STR +
			"web-server: Apache or iPlanet" +
			Constants.NEW_LINE_STR +
			Constants.NEW_LINE_STR +
			"component: -s for server side filter" +
			Constants.NEW_LINE_STR +
			"           -alias to add veritas_i4t_agents alias" +
			Constants.NEW_LINE_STR +
			"           -statistics to add web server statistics" +
			Constants.NEW_LINE_STR +
			Constants.NEW_LINE_STR +
			"action: -add or -remove" +
			Constants.NEW_LINE_STR;
	}
	
	/**
	 * Read the params coming from the standard input and take the
	 * web server type from the 'web-type' parameter.
	 * @param alternativeStdinFile a file to read the parameters from
	 * instead of the standard input, or null.
	 * @see #getParamValue(String) to see how you can use any of the
	 * parameter from the third party object.
	 */
	@Override
	public void readStdinParams(final String alternativeStdinFile) throws Exception {
		super.readStdinParams(alternativeStdinFile);
		// This replaces the server type set by readCliParams.
		webServerTypeStr = getParamValue(Constants.PARAM_WEBSERVER_TYPE);
	}
	
	/**
	 * Read our settings from the xml file and create a file processor
	 * for each file of the wanted web server.
	 */
	@Override
	public void readSettingsFile() throws Exception {
		// The superclass must load settingsFile before it is read below. The wanted action is set
		// before any file processor builds its actions.
		super.readSettingsFile();
		
		ActionManager.setWantedAction(actionName);

		// webServerTypeStr is "Apache" or "iPlanet" exactly as readCliParams stored it, and it is
		// used as the XML tag name.
		Conf wantedWebServer = settingsFile.getConf(Constants.XML_FILE_UPDATER_TAG).getConf(Constants.XML_WEBSERVERS_TAG).getConf(webServerTypeStr);

	    // Each child tag is one web server file. Its header names the parameter that holds the
	    // file's path.
	    Iterator<Conf> iterWebServerFile = wantedWebServer.getConfs();
	    while(iterWebServerFile.hasNext()) {
	    	Conf webServerFileConf = iterWebServerFile.next();
	    	FileProcessor.createFileProcessor(webServerFileConf, wantedComponent);
	    }
	}
	
	/**
	 * Returns a string representation of this object.
	 */
	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder(4096);
	    sb.append("CLI params:").append(Constants.NEW_LINE_STR);
	    sb.append("actionName = " + actionName).append(Constants.NEW_LINE_STR);
	    sb.append("wantedComponent = " + wantedComponent).append(Constants.NEW_LINE_STR);
	    sb.append("webServerTypeStr = " + webServerTypeStr).append(Constants.NEW_LINE_STR);
	    sb.append(Constants.NEW_LINE_STR);
	    
	    sb.append("STDIN parameters:").append(Constants.NEW_LINE_STR);
	    sb.append(stdinParams.toString()).append(Constants.NEW_LINE_STR);
	    sb.append(Constants.NEW_LINE_STR);
	    
	    sb.append("Configuration file (" + Constants.SETTING_FILE_NAME + "' parameters:").append(Constants.NEW_LINE_STR);
	    sb.append(FileProcessor.toStringAll());
	    
	    
		return sb.toString();
	}
	
	/**
	 * To find out if the web server is 64 bit or 32 bit.
	 * @return true only if the value of the parameter 'bits' 
	 * was set to '64'
	 */
	public static boolean isWebServer64Bit() {
		String bitsStr = getParamValue(Constants.PARAM_WEBSERVER_BIT_LEVEL);
		return (bitsStr != null) && "64".equals(bitsStr);
	}
	
	/**
	 * To find out if the Apache web server is SSL enabled.
	 * @return true if the string which holds the info was
	 * set with one of the possible values.
	 */
	public static boolean isApacheSSL() {
		String isSslStr = getParamValue(Constants.PARAM_IS_WEBSERVER_SSL);
		
		if (isSslStr == null) {
			return false;
		}
		
		// Only yes, y and 1 count as SSL, ignoring case. "no", "0" and any other value give false.
		if ("yes".equalsIgnoreCase(isSslStr) ||
			"y".equalsIgnoreCase(isSslStr) ||
			"1".equalsIgnoreCase(isSslStr)) {
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * To make sure that the parameters which came from the CLI are
	 * in legal format.
	 */
	public void checkParametersLegality() throws Exception {
		// The instance name must be given.
		if (getInstanceName() == null) {
			// Absent optional parameters pass; only values that were given are validated.
			throw new Exception("Unable to read param 'instance-name' from stdin.");
		}
		
		// Check that the ssl value is legal (only Apache related)
		String sslStr = FileUpdaterSettings.getParamValue(Constants.PARAM_IS_WEBSERVER_SSL);
		if (!isLegalSSLParamValue(sslStr)) {
			throw new Exception("Param 'ssl' value: '" + sslStr + ", is illegal.");
		}
		
		// Check that the bits value is legal
		String bitsStr = FileUpdaterSettings.getParamValue(Constants.PARAM_WEBSERVER_BIT_LEVEL);
		if (!isLegalBitsParamValue(bitsStr)) {
			throw new Exception("Param 'bits' value: '" + bitsStr + ", is illegal.");
		}
		
		// (Only iPlanet related)
		String magnusFile = FileUpdaterSettings.getParamValue(Constants.PARAM_WEBSERVER_MAGNUS_FILE);
		if (!isLegalFileParamValue(magnusFile)) {
			throw new Exception("File stated in 'magnus-file': '" + magnusFile + "', does not exist.");
		}
		
		// (Only iPlanet related)
		String objFile = FileUpdaterSettings.getParamValue(Constants.PARAM_WEBSERVER_OBJ_FILE);
		if (!isLegalFileParamValue(objFile)) {
			throw new Exception("File stated in 'obj-file': '" + objFile + "', does not exist.");
		}
	}

	/**
	 * Null means the parameter was not given and counts as legal. Only existence is checked, not
	 * readability.
	 */
	private boolean isLegalFileParamValue(String fileStr) {
		if (fileStr == null) {
			return true;
		}
		
		File f = new File(fileStr);
		return f.exists();
	}
	
	private boolean isLegalBitsParamValue(String bitsStr) {
		if (bitsStr == null) {
			return true;
		}
		
		return 	"32".equalsIgnoreCase(bitsStr) || "64".equalsIgnoreCase(bitsStr);
	}

	private boolean isLegalSSLParamValue(String sslStr) {
		if (sslStr == null) {
			return true;
		}
		
		return 	"yes".equalsIgnoreCase(sslStr) ||
			"y".equalsIgnoreCase(sslStr) ||
			"1".equalsIgnoreCase(sslStr) ||
			"no".equalsIgnoreCase(sslStr) ||
			"n".equalsIgnoreCase(sslStr) ||
			"0".equalsIgnoreCase(sslStr);
	}
}
