package com.sydalia.ifweb.install.ActionitemsRunner;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

abstract public class AbstractSettings {
    /**
     * Shared by every settings object and read by the static getters below; all reads of
     * parameters in the process go through this one map.
     */
    protected static HashMap<String,String> stdinParams = new HashMap<String,String>();
	
	protected Conf settingsFile = null;
	  
	/**
	 * Loads the settings XML file into <code>settingsFile</code>.
	 * @throws Exception if the file cannot be read
	 */
	 protected void readSettingsFile() throws Exception {
		Logger.trace(Logger.FINE, "Reading settings file: '" + Constants.SETTING_FILE_NAME + "'...");
		settingsFile = ConfFactory.createXMLConf(Constants.SETTING_FILE_NAME);
	}
	 
	/**
	 * Reads a single line using <code>in</code> reader.
	 * Print 'Reading line...'  before reading it.
	 * 
	 * @param in inputstream to read from.
	 * @return line read from input stream
	 * @throws IOException if failed to read
	 */
	protected static String readLine(BufferedReader in) throws IOException {
		System.out.print("Reading line...  ");
		String line =  in.readLine();
		System.out.println("Read the line :'" + line + "'");
		return line;
	}

	/**
	 * Reads the installation agent parameters from the standard input. 
	 * 
	 * @param alternativeStdinFile String representing the file where to read the params instead of stdin, 
	 * if given <code>null</code> read from stdin.
	 * 
	 * @throws Exception if the input cannot be opened or read
	 */
	public void readStdinParams(String alternativeStdinFile) throws Exception {
		BufferedReader in = null;
		try {
			// Reads to end of stream, so when reading stdin the caller must close its end or this
			// loop waits.
			InputStream is = (alternativeStdinFile!=null) ? 
					new FileInputStream(alternativeStdinFile) : System.in;	 
			in = new BufferedReader(new InputStreamReader(is));
		    String line = null;
		    while ( (line = readLine(in)) != null) {
		    	// Splits on the first space only, so "instance-name my inst" gives key
		    	// "instance-name" and trimmed value "my inst". A line with no space stores the key
		    	// with a null value.
		    	String[] lineParts = line.split(" ", 2);
		    	// The first non-null value for a key is kept. A key stored with a null value can
		    	// still be filled by a later line.
		    	if (stdinParams.get(lineParts[0]) == null) { // fill in only if not already filled
		    		stdinParams.put(lineParts[0], (lineParts.length > 1) ? lineParts[1].trim() : null);
		    	}
		    }
		} finally {
			// Closing the reader also closes the underlying stream, System.in included. Close
			// errors are ignored so they do not replace the read outcome.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// NOOP
				}
			}
		}
	}
	
	public static String getInstanceName() {
		return stdinParams.get(Constants.PARAM_INSTANCE_NAME);
	}
	
	/**
	 * the param specify the version of the server.
	 * @return String represent the server version. Null if haven't specify in script from server.
	 */
	public static String getServerVersion() {
		return stdinParams.get(Constants.PARAM_INSTANCE_VERSION);
	}
	
	public static String getInstanceID() {
		return stdinParams.get(Constants.PARAM_INSTANCE_ID);
	}
	
	public static String getInstanceServerName() {
		return stdinParams.get(Constants.PARAM_INSTANCE_SERVER_NAME);
	}
	
	public static String getClusterName() {
		return stdinParams.get(Constants.PARAM_CLUSTER_NAME);
	}
	
	public static String getParamValue(String paramName) {
		return stdinParams.get(paramName);
	}
}
