/*
 * Writes status blocks to standard output as plus-prefixed lines (+PROGRESS, +PROGRESS-RESOURCE,
 * +FAIL-RESOURCE, +PARAM) and sets up Logger from the settings file. Progress is printed as "+n
 * 100", and printSuccess ends with "+100 100". initLogger must run before Logger is used;
 * Utils.initActionItemsRunner calls it only after the stdin parameters are read, so that the
 * instance name is known.
 */
package com.sydalia.ifweb.install.ActionitemsRunner;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

public class LoggerUtils {

	/**
	 * private constructor so that no object is created.
	 */
	private LoggerUtils() {
		// No object should be created
	}
	
	public static void printSuccess(){
		System.out.println("");
		System.out.println("Finished successfully.");
		System.out.println("+PROGRESS");
		System.out.println("+100 100");		
	}

	/**
	 * Passes resource code 0, so only the progress lines are printed and no resource block.
	 */
	public static void printProgress(int progress)  {
		printProgress(progress, 0, null, null);
	}
	
	/**
	 * The resource block appears only for a non-zero code, and its +PARAM line only for a non-null
	 * param. For example, (40, 12, "x", null) prints "+PROGRESS-RESOURCE", "+12: x", "+PROGRESS"
	 * and "+40 100".
	 */
	public static void printProgress(int progress, int resourceCode, String description, String param) {
		if (resourceCode != 0) {
			System.out.println("");
			System.out.println("+PROGRESS-RESOURCE");
			System.out.println("+" + resourceCode + ": " + description);
			if (param != null) {
				System.out.println("+PARAM " + param);
			}
		}
		System.out.println("");
		System.out.println("+PROGRESS");
		System.out.println("+" + progress + " 100");
	}
	
	public static void printFail(String message) {
		printFail(message, null);
	}
	
	/**
	 * Always reports resource code 650; the details line repeats the message and appends the
	 * throwable's message when one is given.
	 */
	public static void printFail(String message, Throwable t) {
		System.out.println("");
		System.out.println("Failure.");
		System.out.println("+FAIL-RESOURCE");
		System.out.println("+650:" + message);
		if (t != null) {
			System.out.println("+PARAM details=" + message + ": " + t.getMessage());
		} else {
			System.out.println("+PARAM details=" + message);
		}
	}
	
	public static void printFail(int number, String str, String param1, String param2) {
		System.out.println("");
		System.out.println("Failure.");
		System.out.println("+FAIL-RESOURCE");
		System.out.println("+" + number + ":" + str);
		if (param1 != null) {
			System.out.println("+PARAM " + param1);
		}
		if (param2 != null) {
			System.out.println("+PARAM " + param2);
		}
	}

	public static void printFail(int number, String str, String param1) {
		printFail(number, str, param1, null);
	}
	
	public static boolean initLogger(){
		return initLogger(null);
	}
	
	/**
	 * Returns false instead of throwing when the file cannot be read, after printing the stack
	 * trace. With a name, only the "logging" child conf, with the name added, reaches Logger.init;
	 * without one, the whole file's conf does.
	 */
	public static boolean initLogger(String instanceName) {
		Conf logConf;
		try {
			logConf = ConfFactory.createXMLConf(Constants.SETTING_FILE_NAME);
			if (instanceName != null) {
				logConf = insertInstanceNameToLogConf(instanceName, logConf.getConf("logging"));
			}
			Logger.init(logConf);
			return true;
		} catch (Exception t) {
			System.out.println("Cannot load logger settings from file " + Constants.SETTING_FILE_NAME + ": ");
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * Any failure, including a missing logger-imp child, is caught, and the same logConf is
	 * returned without the name.
	 */
	public static Conf insertInstanceNameToLogConf(String instance, Conf logConf) {
		try {
			Conf loggerImpConf = logConf.getConf("logger-imp");
			if (instance != null) {
				loggerImpConf.addConf("instance-name", instance );
			}
		} catch (Throwable t) {
			System.out.println("Unable to get tag logger-imp from log conf. skipping instance name insertion.");
		}
		return logConf;
	}
}
