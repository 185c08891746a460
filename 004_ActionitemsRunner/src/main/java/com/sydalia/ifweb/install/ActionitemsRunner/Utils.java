/*
 * Start-up and text helpers for the actions. initActionItemsRunner fills AbstractSettings' static
 * parameter map from stdin or a file, then starts the logger with the instance name.
 * insertParamsToText later replaces %key% placeholders with values from that map, so it finds
 * values only after init has run. indexOfRegex gives the position of the first regex match.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.shared.E2EUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils extends E2EUtils {

	// Static methods
	
	public static void initActionItemsRunner(String[] args, AbstractSettings settings) {
		System.out.println("Reading stdin parameters...");
		String alternativeStdinFile = null;
		// The argument after "-file" names the input file to read instead of stdin; a later -file
		// wins, and a trailing -file with no value leaves stdin in use.
		for (int i = 0; i < args.length; i++){
			if (args[i].equals("-file")) {
				i++;
				if (i < args.length && args[i] != null) {
					alternativeStdinFile = args[i];
				}
			}
		}
		try {
			// On failure it prints code 3201 and exits with -1, so the logger is never started.
			settings.readStdinParams(alternativeStdinFile);
		} catch (Exception e) {
			LoggerUtils.printFail(3201, "Unable to read stdin params", "exception=" + e.getMessage());
			e.printStackTrace();
			System.exit(Constants.UNDEFINED);
		}
			String instanceName = AbstractSettings.getInstanceName();
			System.out.println("Initializing logger for instance name " + instanceName);
			LoggerUtils.initLogger(instanceName);
		Logger.config("6530193", "ActionitemsRunner", objectArrayToString(args), null);
	}
	
	/**
	 * If instance-name was read as "web1", "dir/%instance-name%/x" becomes "dir/web1/x";
	 * placeholders with no value stay as written.
	 */
	public static String insertParamsToText(String text) {
        final ArrayList<String> paramKeys = findAllParamKeys(text);
        if (Logger.isLoggerLevelEnabled(Logger.FINE)) {
            Logger.trace(Logger.FINE, "Found the following parameters in the text to insert: " + objectArrayToString(paramKeys.toArray()));
        }
        if (paramKeys != null) {
        	text = insertParamsValue(text,paramKeys);
        }
		return text;
	}

	/**
	 * Pairs separators in order: one % opens a key and the next closes it, and the key is kept
	 * with both % signs. "a%x%b%y" yields only "%x%", because the last % has no partner.
	 */
	private static ArrayList findAllParamKeys(String str) {
		int beginIndex = -1;
        final ArrayList<String> paramKeys = new ArrayList();

		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == Constants.PARAM_SEPARATOR) {
				if (beginIndex == -1) {
					beginIndex = i;
	            } else {
	            	paramKeys.add(str.substring(beginIndex, i+1));
	            	beginIndex = -1;
	            }
	        }
		}
		return paramKeys;
	}

	private static String insertParamsValue(String text, ArrayList<String> paramKeys) {
		for (String paramName : paramKeys) {
			// Drops the leading and trailing separator to get the map key, e.g. "%bits%" becomes
			// "bits".
			String paramValue = AbstractSettings.getParamValue(paramName.substring(1,paramName.length()-1));
            if (paramValue != null) {
                // The value is quoted because replaceAll reads a backslash or a dollar sign in the
                // replacement as an escape or a group. This way "C:\dir" is inserted as written.
                text = text.replaceAll(paramName,Matcher.quoteReplacement(paramValue));
            }
        }
		
		return text;
	}
	
	/**
	 * Search on str standard RegEx
	 * @param str string to search search in
	 * @param regex string to search with
	 * @return the location of the found string
	 */
	public static int indexOfRegex(String str , String regex) {
		// Stays -1 when regex is null or nothing matches.
		int retcod = -1;
		
		if (regex == null){
			return retcod;
			}
		
		// MULTILINE lets ^ and $ match at every line break, and DOTALL lets . match newlines, so a
		// pattern can span lines.
		Pattern p = Pattern.compile(regex,Pattern.MULTILINE + Pattern.DOTALL);
		Matcher m = p.matcher(str);
		
		if (m.find()){
			retcod=m.start();
			}
		return retcod;
	}	
	
}
