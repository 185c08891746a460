/*
 * Reads installer parameters from standard input as "key value" lines and keeps them in fields
 * that the getters return afterwards. Two entry points, getInputUpdate and
 * getScriptInstallerInput, each read a fixed sequence of leading lines and then scan the rest
 * until end of stream. getScriptInstallerInput also builds DirectoryEntry objects into two lists
 * and joins them into semicolon-separated strings in installDirs and uninstallDirs, which the pr
 * and in getters return. Diagnostics go through showMsg. Until a reading method has run, the
 * getters return the field defaults.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class getInput {

	private String http_port = null, https_port = null, collector_ip = null,
	technology = null, appVer = null,
	instance_id = null, extra_data = null, serverType = null ,instanceName = null, manual_inst = null ;
	
	private boolean manualInst = false, prevManualInst = false, clientCollectorInstalled = false;
	
	private String installMode= null;
	
	
	
	/**
	 * installDirs receives entries from install-directories sections and uninstallDirs receives
	 * entries from the other two section kinds; both are filled only by convertToOldDirsFormat.
	 */
	DirectoriesOldStruct installDirs = new DirectoriesOldStruct(), uninstallDirs = new DirectoriesOldStruct();
	private boolean debug = false;
	
	// modifyInst defaults to true
	private boolean modifyInst = true; 
	private boolean clientSideWanted = false;
	private boolean dynamicWanted = false;

	private boolean dynamicInstalled = false;
	private boolean clientSideInstalled = false;
	private boolean upgrade = false;
	private DebugClass outputDebug = null;
	
	/**
	 * Raw DirectoryEntry lists collected while parsing, later flattened into installDirs and
	 * uninstallDirs.
	 */
	ArrayList	 installDirsList = new ArrayList(), 	prevDirsList = new ArrayList(); 
	
	public getInput(DebugClass outputDebug, boolean debug)
	{
		this.debug = debug;
		this.outputDebug = outputDebug;
	}
	public getInput(DebugClass outputDebug)
	{
		this(outputDebug, false);
	}

	public getInput()	
	{		
		this(null, false);
	}
	
	/**
	 * Writes to the console only when debug is set, and also to outputDebug whenever one was
	 * supplied; both, one or neither can apply.
	 */
	protected void showMsg(String msg)
	{
		if (this.debug)
		{
			System.out.println(msg);
		}
		
		if (this.outputDebug!=null)
		{
			this.outputDebug.writeDebugMsg(msg);
		}
	}
	
	/**
	 * At end of stream in.readLine returns null, which is logged as 'null' and passed back so the
	 * callers' loops can stop.
	 */
	protected String readLine(BufferedReader in) throws IOException
	{
		String line = in.readLine();
		showMsg("read: '"+line +"'");
		return line;
	}
	
	/**
	 * Expects twelve lines in this order: instance-name, an ignored real-name line, server-type,
	 * two ignored lines, app-type, app-version, manual-inst, modify-inst, instance-id,
	 * collect-extended, client-side. If input ends early, getInformationFromString gets null and
	 * throws, so the method returns false.
	 */
	public boolean getInputUpdate()
	{	
		String param = null;
		try
		{
			BufferedReader in = new BufferedReader(new
				InputStreamReader(System.in));
			showMsg("Instance name:");
			param = readLine(in);
			instanceName = getInformationFromString(param, "instance-name");
			
			// real-name line is read and ignored
			showMsg("Empty (real-name)");
			param = readLine(in);
		
			showMsg("Server type:");
			param = readLine(in);
			serverType = getInformationFromString(param, "server-type");
			
			// Read unused parameter (old config server file)
			showMsg("Config server file:");
			param = readLine(in);
			
			// Read unused parameter (web server version)
			showMsg("Web server version");
			param = readLine(in);
			
			
			// We want to read parameter - technology
			showMsg("Technology (app-type): ");
			param = readLine(in);
			// The raw technology line is printed to standard output even when debug is off.
			System.out.println(param);
			technology = getInformationFromString(param, "app-type");
			// A server-type containing "SAP WAS" in any case overrides the app-type value with the
			// number for "SAP WAS"; otherwise the app-type text is converted.
			if (serverType!=null)
			{
				if (serverType.toUpperCase().indexOf("SAP WAS")!=-1)
				{
					technology = CommonUtils.convertTechToNumber("SAP WAS");
					showMsg("This is a sap web server - setting technology to "+technology+" ( "+"SAP WAS"+")");
				}
				else
				{
					technology = CommonUtils.convertTechToNumber(technology);
					showMsg("Technology num = "+technology);
				}
			}
			else
			{
				technology = CommonUtils.convertTechToNumber(technology);
				showMsg("Technology num = "+technology);
			}
			
			// We want to read parameter - appVer
			showMsg("App version:");
			param = readLine(in);
			appVer = getInformationFromString(param, "app-version");
			
			showMsg("later process");
			param = readLine(in);
			manual_inst = getInformationFromString(param, "manual-inst");
			manualInst = convNumStr2Bool(manual_inst);
			
			// Modify inst
			showMsg("Modify inst:");
			param = readLine(in);
			modifyInst = convNumStr2Bool( getInformationFromString(param,"modify-inst"));
			
			// Instance id
			showMsg("Instance id:");
			param = readLine(in);
			instance_id = getInformationFromString(param, "instance-id");
		
			showMsg("Collect extended:");
			param = readLine(in);
			extra_data = getInformationFromString(param, "collect-extended");

			
			// Client side flag
			showMsg("Client side installed:");
			param = readLine(in);
			clientSideWanted = convNumStr2Bool( getInformationFromString(param,"client-side"));
			
			
			
			// The remaining lines may come in any order; only prev-client-side and
			// instance-admin-mode are taken and all other lines are ignored.
			while ((param = readLine(in)) != null)
			{
				if (param.startsWith("prev-client-side"))
				{
					clientSideInstalled = convNumStr2Bool( getInformationFromString(param,"prev-client-side"));
					continue;
				}
				
				if (param.startsWith("instance-admin-mode"))
				{
					installMode = getInformationFromString(param, "instance-admin-mode");
				}
				
			} // End while

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Searches for the key case-insensitively anywhere in the line and returns everything after
	 * the key plus one separator character. Example: "app-version 7.1" with key "app-version"
	 * gives index 0, start 12, value "7.1". A key found inside a longer word also matches, so
	 * "prev-client-side 1" with key "client-side" gives index 5 and value "1". A line that ends
	 * right after the key throws StringIndexOutOfBoundsException, and a null line throws
	 * NullPointerException.
	 */
	private String getInformationFromString(String src, String key)
	{
		String value = null;
		int index = src.toLowerCase().indexOf(key.toLowerCase());
		if (index == -1)
		{
			return value;
		}
		
		value = src.substring(key.length()+1 + index, src.length());
		showMsg("line="+src+", key="+key+", index="+index+", found value="+value);
		return value;
	}
	
	/**
	 * Only "false" in any case maps to "0"; every other text maps to "1", and null throws.
	 */
	private String convBoolean(String text)
	{
		if (text.equalsIgnoreCase("false"))
		{
			return "0";
		}
		else
		{
			return "1";
		}
	}
	
	
	/**
	 * Expects eleven leading lines in order: instance-name, an ignored real-name line,
	 * server-type, app-type, app-version, manual-inst, modify-inst, dynamic-inst, client-side,
	 * prev-dynamic-inst, prev-client-side. After these, it handles directory sections and optional
	 * scalar lines until end of stream.
	 */
	public boolean getScriptInstallerInput()
	{	
		String param = null;
		try
		{
			BufferedReader in = new BufferedReader(new
				InputStreamReader(System.in));
			showMsg("Instance name:");
			param = readLine(in);
			instanceName = getInformationFromString(param, "instance-name");
			
			
			// real-name line is read and ignored
			showMsg("Empty (real name)");
			param = readLine(in);
			
			showMsg("Server type:");
			param = readLine(in);
			serverType = getInformationFromString(param, "server-type");
			

			// We want to read parameter - technology
			showMsg("Technology: ");
			param = readLine(in);
		
			technology = getInformationFromString(param, "app-type");

			technology = CommonUtils.convertTechToNumber(technology);

			// We want to read parameter - appVer
			showMsg("App version:");
			param = readLine(in);
			appVer = getInformationFromString(param, "app-version");

			showMsg("later porcess (manual inst)");
			param = readLine(in);
			manual_inst = getInformationFromString(param, "manual-inst");
			manualInst = convNumStr2Bool(manual_inst);
			
			// Modify inst
			showMsg("Modify inst:");
			param = readLine(in);
			modifyInst = convNumStr2Bool( getInformationFromString(param,"modify-inst"));

			// Dynamic Installed/Wanted
			showMsg("Dynamic inst:");
			param = readLine(in);
			dynamicWanted = convNumStr2Bool( getInformationFromString(param,"dynamic-inst"));
			
			
			
			// Client side flag
			showMsg("Clinet side installed:");
			param = readLine(in);
			clientSideWanted = convNumStr2Bool( getInformationFromString(param,"client-side"));
		
			
			// Dynamic Installed/Wanted
			showMsg("Prev Dynamic inst:");
			param = readLine(in);
			dynamicInstalled = convNumStr2Bool( getInformationFromString(param,"prev-dynamic-inst"));
			
			
			
			// Client side flag
			showMsg("Prev Clinet side installed:");
			param = readLine(in);
			clientSideInstalled = convNumStr2Bool ( getInformationFromString(param,"prev-client-side"));
		
			
			// dirEnt is the entry being filled and currentList is the list it will join when the
			// next declaration or the end of input arrives.
			param = readLine(in);
			DirectoryEntry dirEnt = new DirectoryEntry();
			ArrayList currentList  = null;
			while (param != null)
			{
				// Lines that contain none of the three section names are scalar parameters; the
				// trailing space in each prefix keeps, for example, "upgrade" from matching a
				// longer key.
				if (isInstalled_directories(param)==false && 
						isPrevious_directories(param) == false &&
						isInstall_directories(param) == false)
				{
					
					if (param.startsWith("upgrade "))
					{
						showMsg("reading upgrade parameter:");
						upgrade = convNumStr2Bool(
								getInformationFromString(param,"upgrade"));
						showMsg("upgrade="+upgrade);
					}
					else if (param.startsWith("prev-manual-inst "))
					{
						showMsg("reading prev-manual-inst parameter:");
						prevManualInst = convNumStr2Bool(
								getInformationFromString(param,"prev-manual-inst"));
						showMsg("prevManualInst="+prevManualInst);
					}
					else if (param.startsWith("instance-admin-mode"))
					{
						installMode = getInformationFromString(param, "instance-admin-mode");
					}
					
					param = readLine(in);
					continue;
				}
				// Only section lines get here. They are tested for "name", then
				// "include-subfolders", then "backup", case-sensitively, so the first substring
				// found decides which field is set.
				if (isValue(	param, "name") )
					dirEnt.name = getInformationFromString( param, "name");
				else if (isValue( param, "include-subfolders"))
					dirEnt.includeSubDirs = convBoolean(getInformationFromString(param, "include-subfolders"));
				else if (isValue( param, "backup"))
					dirEnt.backup = convBoolean(getInformationFromString(param, "backup"));

				else if (isNewDirectoryDeclaration(param)) {
					// The pending entry goes to the list chosen by the previous declaration, which
					// is null before the first one. install-directories declarations then select
					// installDirsList, and previous-directories or installed-directories
					// declarations select prevDirsList.
					dirEnt.addToList(currentList);
					dirEnt = new DirectoryEntry();
					if (isInstall_directories(param))
						currentList = installDirsList;
					else
						currentList = prevDirsList;
				}
				param = readLine(in);
			}
			// Adds the last entry, because no later declaration will add it.
			dirEnt.addToList(currentList);
			convertToOldDirsFormat(installDirsList, installDirs);
			convertToOldDirsFormat(prevDirsList, uninstallDirs);
			
			if (debug)
			{
				System.out.println("prDir: " + uninstallDirs.names);
				System.out.println("prSdir: " + uninstallDirs.subFolders);
				System.out.println("prBackup: " + uninstallDirs.backup);

				System.out.println("inDir: " + installDirs.names);
				System.out.println("inSdir: " + installDirs.subFolders);
				System.out.println("inrBackup: " + installDirs.backup);
				
				System.out.println("technology: " + technology);
				System.out.println("appVer: " + appVer);

				System.out.println("server type" + serverType);
			}
		
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Example: "install-directories d1" has one space and does not end in "directories", so it is
	 * a declaration. A bare "install-directories" header is not.
	 */
	private boolean isNewDirectoryDeclaration(String param) {
		return (((!param.endsWith("directories")) && countCharInString(param, ' ') == 1));
	}
	private int countCharInString(String text, char ch)
	{
		int num = 0;
		
		for (int i=0; i<text.length(); i++)
		{
			if (text.charAt(i) == ch)
			{
				num ++;
			}
		}
		return num;
	}
	
	/**
	 * Appends to the existing strings and puts ";" only between entries. Two entries "a" with flag
	 * "1" and "b" with flag "0" add "a;b" to names and "1;0" to subFolders.
	 */
	private void convertToOldDirsFormat(ArrayList dirsList, DirectoriesOldStruct dirsStruct)
	{
		Iterator  iter  = 	dirsList.iterator();
		while (iter.hasNext())
		{
			DirectoryEntry dirEnt = (DirectoryEntry)iter.next(); 
			dirsStruct.names += dirEnt.name;
			dirsStruct.subFolders += dirEnt.includeSubDirs;
			dirsStruct.backup += dirEnt.backup;
			if (iter.hasNext())
			{
				dirsStruct.names += ";";
				dirsStruct.subFolders += ";";
				dirsStruct.backup += ";";
			}
		}
	}
	
	/**
	 * Case-insensitive substring test on the whole line.
	 */
	private boolean isPrevious_directories(String text) {

		if (text.toLowerCase().indexOf("previous-directories")==-1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * "installed-directories" does not contain "install-directories", so this test and
	 * isInstalled_directories do not overlap.
	 */
	private boolean isInstall_directories(String text) {

		if (text.toLowerCase().indexOf("install-directories")==-1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean isInstalled_directories(String text) {

		if (text.toLowerCase().indexOf("installed-directories")==-1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Case-sensitive substring test, so "name" matches anywhere in the line, including inside
	 * other words.
	 */
	private boolean isValue(String text, String value) {

		if (text.indexOf(value)==-1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * installMode stays null when no instance-admin-mode line was read, so this returns false in
	 * that case.
	 */
	public boolean isRenameInstallMode(){
		return "rename".equalsIgnoreCase(installMode);
	}
	public String get_server_type()
	{	return serverType;	} 

	public String get_http_port()
	{	return http_port;	} 
	
	public String get_https_port()
	{	return https_port;	} 

	public String get_collector_ip()
	{	return collector_ip;	} 
	
	public String get_technology()
	{	return technology;	} 
	
	public String getAppVer()
	{	return appVer;	} 
	
	public String get_instance_id()
	{	return instance_id;	} 

	public String get_extra_data()
	{	return extra_data;	} 
	
	/**
	 * The pr getters return the joined previous-directories and installed-directories entries, and
	 * the in getters return the install-directories entries.
	 */
	public String get_pr_directory()
	{	return uninstallDirs.names;	} 
	
	public String get_pr_sub_directory()
	{	return uninstallDirs.subFolders;	} 

	public String get_pr_backup()
	{	return uninstallDirs.backup;	} 

	public String get_in_directory()
	{	return installDirs.names;	} 

	public String get_in_sub_directory()
	{	return installDirs.subFolders;	} 
	
	public String get_in_backup()
	{	return installDirs.backup;	} 

	
	public boolean isUpgrade()
	{
		return upgrade ;
	}
	
	/**
	 * Only the exact text "1" is true; "0", "true", "1 " with a trailing space, and null are all
	 * false.
	 */
	private boolean convNumStr2Bool(String text)
	{
		if ("1".equalsIgnoreCase(text))
		{
			return true;
		}
		return false;
	}
	
	public boolean getManualInstall()
	{
		return manualInst;
	}
	
	public String getInstanceName() {
		return instanceName;
	}
	
	public boolean isUserChoseToModifyInst()
	{
		return modifyInst;
	}
	
	public boolean isClientSideWanted()
	{
		return clientSideWanted;
	}
	
	public boolean isClientSideInstalled()
	{
		return clientSideInstalled;
	}
	
	public boolean isDynamicWanted()
	{
		return dynamicWanted;
	}
	
	public boolean isDynamicInstalled()
	{
		return dynamicInstalled;
	}
	
	public boolean getPrevManualInst()
	{
		return prevManualInst;
	}
	
	/**
	 * Replaces the value parsed from the manual-inst line.
	 */
	public void setManualInst(boolean manualInst) 
	{
		showMsg("setManualInst "+manualInst);
		this.manualInst = manualInst;
	}
	
	public boolean isClientCollectorInstalled() {
		return clientCollectorInstalled;
	}
	
}
