package com.sydalia.ifweb.install.ActionitemsRunner.FileUpdater;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.ActionitemsRunner.Constants;
import com.sydalia.ifweb.install.ActionitemsRunner.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class creates a Processor for each modifiable file.
 * Each Processor knows which set of regular expression action
 * to run on his own file.
 */
public class FileProcessor {
	// Holds all the files to be processed.
	// the String holds the file's full name.
	private static HashMap<String,FileProcessor> filesToProcess = new HashMap<String, FileProcessor>(2);
	
	/**
	 * Each processor owns its own ActionManager, so the actions built for one file never run on
	 * another.
	 */
	private ActionManager actionsManager = new ActionManager();
	/**
	 * To create an object which holds this files actions.
	 * @param webServerFileConf
	 * @param wantedComponent
	 * @throws Exception
	 */
	public static void createFileProcessor(Conf webServerFileConf, 
		Component wantedComponent) throws Exception {
		Conf componentConf = null;
		String fileTagName = webServerFileConf.getHeader();
		String fileNameToProcess = FileUpdaterSettings.getParamValue(fileTagName);
			
		// A null value means the file's parameter was not passed. Throwing here aborts the whole
		// settings read, so no file has been touched yet.
		if (fileNameToProcess == null) {
			// The file's name was not given as a parameter.
			throw new Exception("Missing web server file parameter '" + fileTagName + "'");
		}
		
		FileProcessor fileProcessor = new FileProcessor();
		
		// now checks if the file contains the wantedComponent tag.
		try {
			componentConf = webServerFileConf.getConf(wantedComponent.settingsXmlTagName);
		} catch (Exception ex) {
			// the tag of the wanted component was not found.
			Logger.trace(Logger.FINE, "Did not find '" + wantedComponent.settingsXmlTagName +
	            "' under file tag '" + fileTagName + "'" +
	            ", skipping.");
	        // A missing component tag is not an error. The file is never added to filesToProcess,
	        // so it is never checked, read, backed up or rewritten.
	        return;
		}
	        
		fileProcessor.buildActions(componentConf);
		
	    // Keyed by file name, so two file tags that resolve to the same path leave only the later
	    // processor.
	    filesToProcess.put(fileNameToProcess, fileProcessor);
	}
	
	/**
	 * Actions are created in the order of the component's child tags. An empty component tag gives
	 * a processor with no actions.
	 */
	private void buildActions(Conf componentConf) throws Exception {
		Iterator<Conf> iterAction = componentConf.getConfs();
	    while(iterAction.hasNext()) {
	    	Conf actionConf = iterAction.next();
	    	actionsManager.createActionAccordingToConf(actionConf);
	    }
	}
	
	/**
	 * Files are visited in HashMap order, which is not fixed. The first failure stops the loop,
	 * and files already rewritten keep their changes and their backups.
	 */
	public static void runActionsOnFiles() throws Exception {
		String fileNameToProcess = null;
		FileProcessor fileProcessor = null;
		
		Iterator<String> iter = filesToProcess.keySet().iterator();
		while (iter.hasNext()) {
			fileNameToProcess = iter.next();
			try {
				fileProcessor = filesToProcess.get(fileNameToProcess);
				// Permissions are checked before the rename in saveModifiedFile, so a file that
				// cannot be rewritten is never moved to a backup.
				checkPermissions(fileNameToProcess);
				String fileStr = Utils.readFileToString(fileNameToProcess);
				Logger.trace(Logger.FINE, "Read the file '" + fileNameToProcess + "': " + Constants.NEW_LINE_STR + fileStr);
				
				
				String modifiedFileStr = fileProcessor.runWantedActions(fileStr);
			
				saveModifiedFile(modifiedFileStr, fileNameToProcess);
				Logger.trace(Logger.FINE, "Written the final file string: '" + modifiedFileStr);
			} catch (Exception ex) {
				throw new Exception("Unable to modify file '" + fileNameToProcess + " (" + 
					ex.getMessage() + ")", ex);
			} 
		}
	}
	
	/**
	 * The folder must be writable because saving renames the file and creates a new one inside it.
	 */
	private static void checkPermissions(String fileNameToProcess) throws Exception {
		File file = new File(fileNameToProcess);
		File folder = file.getParentFile();
		Logger.trace(Logger.FINE, "Checking permissions on file: '" + file.getAbsolutePath() + "'...");
		
		if (!file.canRead()) {
			throw new Exception("unable to read from file'" + file.getAbsolutePath() + "'");
		}
		if (!file.canWrite()) {
			throw new Exception("unable to write to file '" + file.getAbsolutePath() + "'");
		}
		if (!folder.canWrite()) {
			throw new Exception("unable to write to folder '" + folder.getAbsolutePath() + "'");
		}
		Logger.trace(Logger.FINE, "Permissions are fine for file '" + file.getAbsolutePath() + "'...");
	}
	
	private static void saveModifiedFile(String modifiedFileStr, String fileNameToProcess) throws IOException, Exception {
		boolean rename = false;
		
		// Rename the original file to 'file-name.i3bak'.
		// If that backup file already exists, append a number to the
		// backup file to create a unique name, i.e. SetPermissions.p8f.i3bak2
		// instead of SetPermission.p8f.i3bak
		int i = 0;
		File backupFile = null;
		// With file.i3bak and file.i3bak1 already present, this picks file.i3bak2. The first
		// numbered suffix is 1.
		do {
			backupFile = (i == 0) ? 
				new File(fileNameToProcess + ".i3bak") :
				new File(fileNameToProcess + ".i3bak" + i);
			i++;
			
		} while (backupFile.exists());
		File originalFile = new File(fileNameToProcess);
		
		// From here until the writer creates it again, nothing exists at the original path. If the
		// write fails, the content is only in the backup.
		rename = originalFile.renameTo(backupFile);
		
		if (!rename) {
			throw new Exception("Please check that you have sufficient privileges: Unable to rename file '" + 
					originalFile.getAbsolutePath() + 
					"' to '" + 
					backupFile.getAbsolutePath() + "'");
		}
		
		Logger.trace(Logger.FINE, "Renamed original file '" + originalFile.getAbsolutePath() + 
			"' to '" + backupFile.getAbsolutePath() + "'");
		
		FileWriter fileWriter = null;
		try {
			// FileWriter encodes with the platform default charset.
			fileWriter = new FileWriter(fileNameToProcess);
			fileWriter.write(modifiedFileStr);
		} finally {
			if (fileWriter != null) {
				fileWriter.close();
			}
		}
	}
	
	private String runWantedActions(String fileStr) throws Exception {
		return actionsManager.runWantedActions(fileStr);
	}
	
	/**
	 * The output order follows HashMap iteration, so it can differ from the order in the settings
	 * file.
	 */
	public static String toStringAll() {
		StringBuilder sb = new StringBuilder(1024);
		String fileNameToProcess = null;
		FileProcessor fileProcessor = null;
		
		Iterator<String> iter = filesToProcess.keySet().iterator();
		while (iter.hasNext()) {
			fileNameToProcess= iter.next();
			fileProcessor = filesToProcess.get(fileNameToProcess);
			sb.append("File processor for file '").append(fileNameToProcess).append("':").
				append(Constants.NEW_LINE_STR).
				append(fileProcessor.toString());
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return actionsManager.toString();
	}
}
