/*
 * Processes each path given on the command line. A directory is walked recursively, a .war or .ear
 * archive is extracted, has its web.xml files processed and is compressed back, and any other file
 * is handled as a web.xml. Each web.xml is passed first to WebXmlProcessor and then to
 * FilterJarProcessor, and both read the same ModifierOptions object. Before each file that
 * object's path is set, and while an archive is handled its backup and overwrite flags are
 * temporarily replaced. Most failures are recorded in ErrorDB so the remaining paths still run.
 */
package com.sydalia.ifweb.install.WebDescModifier;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import org.jdom.JDOMException;

/**
 * Main class and application entry point.
 * Walks the file tree, deploys modifier against each web.xml, archive file or directory. 
 *
 */
public class WebDescModifierMain
{	
	/**
	 * One options object is shared by every file: doWebXmlFile sets its path before each processor
	 * is built, and walkEar swaps its backup and overwrite flags while archive contents are
	 * handled.
	 */
	private ModifierOptions updaterOptions;

	// Prevent multiple processing of same canonical directory (in case of loop links).
	private Set processedDirs = new HashSet();
	
	private boolean isVerify;
	
	// One reader for every answer, so input that one prompt reads ahead is kept for the next.
	private Scanner in = new Scanner(System.in);
	
    public WebDescModifierMain(ModifierOptions updaterOptions)
    {
        this.updaterOptions = updaterOptions;
        // The verify action is a verification pass: archives are still extracted and their web.xml
        // files checked, but nothing is compressed back.
        this.isVerify = updaterOptions.getAction() == ModifierOptions.ACTION_VERIFY;
    }
	
    public void walkTree(File dir) throws JDOMException, IOException, ModifierException
    {    	
    	try {
    		// Set.add returns false when the canonical path is already present, so a directory
    		// reached a second time through a link is not walked again.
    		if (!processedDirs.add(dir.getCanonicalPath()))
    			return;
    	}
    	catch (IOException e) {
    		// Resolving the canonical path can fail; the directory is then recorded as skipped
    		// instead of aborting the whole walk.
    		ErrorDB.add("Skipping processing of " + dir + " because of I/O error: ", e);
    		return;
    	}
    	
        // Only subdirectories, files named exactly web.xml and .war/.ear archives are kept; every
        // other file is dropped before the loop.
        File files[] = dir.listFiles(new FileFilter()
                {
                    public boolean accept(File pathname)
                    {
                        if (pathname.isDirectory())
                            return true;
                        
                        if (pathname.getName().equals("web.xml") || isArchive(pathname.getName()))
                        	return true;
	
                        return false;
                    }
                });
        
        // listFiles returns null when the location is not a readable directory, so the error is
        // recorded and nothing is walked.
        if (files == null) {
        	ErrorDB.add("Cannot list files of " + dir + ", please check that location is valid and you have enough permissions.");
        	return;
        }
        
        for (int i = 0; i < files.length; i++)
        {
        	if (files[i].isFile())
        	{
        		if (isArchive(files[i].getName()))
        			walkEar(files[i]);
        		else
        			doWebXmlFile(files[i]);
        	}
            else
            	walkTree(files[i]);
        }
    }
    
    /**
     * The suffix test is case-sensitive, so "app.WAR" is not treated as an archive.
     */
    private static boolean isArchive(String name) { return name.endsWith(".war") || name.endsWith(".ear"); }

    private void walkEar(File earFile) throws JDOMException, IOException, ModifierException
    {
    	File earDir = EarProcessor.getDestDirForFile(earFile);
    	// An existing extraction directory is left untouched and the archive is skipped, rather
    	// than extracting on top of it.
    	if (earDir.exists()) {
    		ErrorDB.add("Skipping file " + earFile + " because extraction directory already exists.");
    		return;
    	}
    	
    	EarProcessor earProcessor = new EarProcessor(earFile.getAbsolutePath());
    	boolean isBackup = updaterOptions.isBackup();
    	boolean isOverwrite = updaterOptions.isOverwrite();
    	// Web.xml files inside the extracted tree are overwritten in place without a backup,
    	// because backup or .ref handling is applied to the archive as a whole further down.
    	updaterOptions.setBackup(false);
    	updaterOptions.setOverwrite(true);
    	
    	try {
	    	System.out.print("Extracting archive " + earFile + " ... ");
	    	earProcessor.extractAll();
	    	System.out.println("OK");
	    	
	    	walkEarDir(earDir);
	    	
	    	// Naming follows the same rule as WebXmlProcessor.save: overwrite with an optional
	    	// .bak rename, or else write beside the original, e.g. app.war is written as
	    	// app.war.ref.
	    	File outFile = earFile;
	    	if (!isVerify) {
		    	if (isOverwrite) {
		    		if (isBackup)
		    			WebXmlProcessor.renameFile(outFile);
		    	}
		    	else {
		    		outFile = new File(earFile.getParentFile(), earFile.getName() + ".ref");
		    	}
	    	
		    	System.out.print("Compressing back to archive " + outFile + " ... ");
		    	earProcessor.compressAll(outFile);
		    	System.out.println("OK");
	    	}
    	}
    	finally {
    		// Runs even when extraction or processing throws, so the caller's flags come back and
    		// the extracted tree is removed before the next archive.
    		updaterOptions.setOverwrite(isOverwrite);
    		updaterOptions.setBackup(isBackup);
    		earProcessor.deleteAll();
    	}
    }
    
    /**
     * Walks an extracted archive tree, processing only files named web.xml; unlike walkTree it
     * keeps no visited set and does not open nested archives.
     */
    private void walkEarDir(File dir) throws JDOMException, IOException, ModifierException
    {
        File files[] = dir.listFiles(new FileFilter()
                {
                    public boolean accept(File pathname)
                    {
                        if (pathname.isDirectory())
                            return true;
                        
                        if (pathname.getName().equals("web.xml"))
                        	return true;
	
                        return false;
                    }
                });
        
        for (int i = 0; i < files.length; i++)
        {
        	if (files[i].isFile())
        		doWebXmlFile(files[i]);
            else
            	walkEarDir(files[i]);
        }
    }
   
    private void doWebXmlFile(File file) throws JDOMException, IOException, ModifierException
    {
    	// Must come before WebXmlProcessor is constructed, because its constructor parses the file
    	// at options.getPath().
    	updaterOptions.setPath (file.getAbsolutePath());
    	System.out.print("Processing file " + file.getAbsolutePath() + " ... ");
    	
    	if (!isUserPermission()) {
    		System.out.println("Skipping");
    		return;
    	}

    	WebXmlProcessor updater = new WebXmlProcessor(updaterOptions);
		updater.doUpdate();
		
		// Runs only after the web.xml update has completed without an exception, and is given the
		// web.xml file itself.
		FilterJarProcessor jarUpdater = new FilterJarProcessor(file, updaterOptions);
		jarUpdater.doUpdate();
    	
    	System.out.println("OK");
    	
    	// Reached only when both processors finish; any exception propagates and the file is not
    	// counted.
    	ErrorDB.addSuccessCount();
    }
    
    private boolean isUserPermission() {
    	if (!updaterOptions.isAskUser())
    		return true;
        
    	System.out.print("\nModify this file? (Y/N) ");
    	// Reads the next whitespace-separated token and looks only at its first character, so
    	// "yes" or "Y" means modify and anything else skips the file.
    	char answer = Character.toLowerCase(in.next().charAt(0));
    	        
    	return (answer == 'y');
    }

	public static void main(String[] args)
	{
        // Initialised to null for definite assignment; a parse failure ends the program through
        // System.exit before the value is used.
        ModifierOptions modifierOptions = null;
		WebDescModifierMain modifierMain; 

		try {
            modifierOptions = ModifierOptions.parseOptions(args);
        }
        catch (ModifierException e) {
            System.err.println("Failure parsing program arguments: " + e.getMessage());
            ModifierOptions.printOptions();
            System.exit(-1);
        }
        
		modifierMain = new WebDescModifierMain(modifierOptions);
		String paths[] = modifierOptions.getPathArray();

		// When no path list was given, the single path option is processed on its own.
		if (paths == null)
		    paths = new String[] {modifierOptions.getPath()};
		
	    for (int i = 0; i < paths.length; i++)
	    {
	    	String path = paths[i];
	
	    	// Checked failures are recorded per path so the loop moves on to the next path; any
	    	// other Throwable is printed and stops the program with exit code -1.
	    	try {
	    		File file = new File(path);
	            if (!file.exists())
	                System.err.println("Error - file not found: " + path);
	            else {
	            	modifierOptions.setPath(path); // Process one file at a time
	                processPath(modifierOptions, file, modifierMain);
	            }
	    	}
            catch (FileNotFoundException e) {
                ErrorDB.add("\nError: file not found: ", e);
            }
           catch (IOException e) {
                ErrorDB.add("\nInvalid war/ear file or another I/O error: ", e);
           }
	        catch (ModifierException e) {
	        	ErrorDB.add("\n", e);
	        }
	        catch (JDOMException  e) {
	            ErrorDB.add("\nXML processing error: " + e.getMessage(), e);
	        }           	                
	        catch (Throwable t) {
	        	Utils.printError("", t);
	        	System.exit(-1);
	        }
	    }
	}
	
	/**
	 * Dispatches on what the path is: a directory is walked, a .war/.ear is extracted and
	 * processed, and any other file is treated as a web.xml.
	 */
	private static void processPath(ModifierOptions modifierOptions, File file, WebDescModifierMain modifierMain) throws JDOMException, IOException, ModifierException
	{
		if (file.isDirectory())
		    modifierMain.walkTree(file);
		else if (isArchive(file.getName()))
			modifierMain.walkEar(file);
		else
		    modifierMain.doWebXmlFile(file);
	}
}
