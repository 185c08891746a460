/*
 * Rewrites a JavaScript agent file in an instance directory by swapping the text between fixed
 * markers for configured values, then writing the whole file back. The file sits at
 * products/www/instances/<instanceFolder>/veritas_i4t_agents/pssift_s1.js, relative to the working
 * directory. init must run before canRun or updateJs, because it sets jsDirectory and every value
 * that updateInstallJs inserts. The command-line path goes main, then run, which loads parameters
 * through getInput, calls init and then calls updateJs. The eight-argument constructor skips run,
 * so outputDebug stays null and debug messages are dropped.
 */
package com.sydalia.ifweb.Collection.JsManager;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.install.InstrumentationInstaller.CommonConstants;
import com.sydalia.ifweb.install.InstrumentationInstaller.CommonUtils;
import com.sydalia.ifweb.install.InstrumentationInstaller.DebugClass;
import com.sydalia.ifweb.install.InstrumentationInstaller.getInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

public class jsmanager {
	
	/**
	 * Set only in run; every writeDebug overload does nothing while this is null.
	 */
	private DebugClass outputDebug = null;
	private String jsDirectory = null;
	private String ip = null;
	private String sslPort = null;
	private String httpPort = null;
	private String instanceId = null;
	private String technology = null;
	private String extraData;
	private String serverType;
	private static String  jsdirname =  "veritas_i4t_agents";
	private static String  jsLocFile1 =  jsdirname + File.separator + "pssift_s1.js" ;
	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static String  instancesDirectory = "products" + File.separator + "www" + File.separator + "instances" ;
	private static final String TEST_STR = "test";
	/**
	 * When true, errorOutput only writes to debug and skips CommonUtils.errorOutput.
	 */
	private boolean standalone = false;
	private String[] args;
	
	public jsmanager(String[] args) {
		this.args = args;
	}
	
	public jsmanager(String ip,String httpPort, String sslPort,
		String instanceId ,String instanceFolder, String extraData, String technology,String serverType){
		this.init(ip, httpPort, sslPort, instanceId, instanceFolder, extraData, technology);
		this.serverType=serverType;
	}

	
	private void init (String ip,String httpPort,String sslPort,
			String instanceId ,String instanceFolder, String extraData, String technology){
		this.ip=ip;
		this.httpPort = httpPort;
		this.sslPort=sslPort;
		this.instanceId=instanceId;
		this.extraData=extraData;
		this.technology=technology;
		// With instanceFolder "abc" and '/' as separator, this gives products/www/instances/abc.
		jsDirectory = instancesDirectory+File.separator+instanceFolder;	
		writeDebug("js directory is '" + jsDirectory  + "'");

	}
	
	public void setAsStandAlone() {
		this.standalone = true;
	}
	
	/**
	 * Deletes any existing file so the probe starts empty; deleteOnExit removes the file at JVM
	 * exit if canRun returns early and never reaches its own delete.
	 */
	private boolean createFile(File fileName){
		if (fileName.exists()) {
			fileName.delete();
		}
		try {
			fileName.createNewFile();
			fileName.deleteOnExit();
		}catch(IOException ioe ) {
			writeDebug(ioe);
		    return (false);
		}
		
		return true;
	}
	
	private boolean writeFile(File fileName) {
		PrintWriter pw = null;

		try {
			// Opens in append mode, but createFile has just made the file empty, so TEST_STR
			// becomes its first line.
			pw = new PrintWriter(new FileWriter(fileName.getAbsolutePath(),true));
			pw.println(TEST_STR);
		} catch (IOException ex1) {
			writeDebug(ex1);
			return false;
		} finally {
			if ( pw != null) {
				pw.close();
			}
			pw = null;			
		}
		return true;
	}
	
	private boolean readFile(File fileName) {
		String firstLine = null;
		BufferedReader br = null;
		
		try {

			  br = new BufferedReader(new FileReader(fileName));
			  
			  firstLine = br.readLine();
	            if (!firstLine.equals(TEST_STR)) {
	            	writeDebug("test - " + firstLine);
	            	return false;
	            }
	            else { 
	                writeDebug(firstLine);
	                
	            }
		
		} catch (IOException ioe ) {
			writeDebug(ioe);
			return false;
		} finally {
			if ( br != null)
				try {
					br.close();
				} catch(IOException ignored) {}
			br = null;
		}
		
		return true;

	}

	/**
	 * Checks that the JS directory is writable and readable by creating jsfl.test in it, writing
	 * "test" and reading that line back. It returns false at the first step that fails. The probe
	 * file is deleted here only when every step succeeds.
	 */
	public boolean canRun() {
		File fl1 = new File(jsDirectory);
		try {
			// The canonical path is only logged; failing to resolve it does not stop the check.
			writeDebug("path check: " + fl1.getCanonicalPath());
		}catch(IOException ioe) {
			writeDebug(ioe);
		}
		fl1 = new File(fl1, "jsfl.test");
		if (!createFile(fl1))
			return false;
		if (!writeFile(fl1))
			return false;
		if (!readFile(fl1))
			return false;
		fl1.delete();
		return true;
		
	}

	private void errorOutput(String number, String message, String param){
		writeDebug("Fatal Error: " + message + " " +param);
		if (!standalone)
			CommonUtils.errorOutput(number, message, param);
	}

	private boolean writeStringToFile(File fl, String content){
		// Encodes with the platform default charset, the same one readFileToStringBuffer decodes
		// with, so a read followed by a write keeps the text unchanged.
		byte [] data = content.getBytes();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fl);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception ioe) {
			writeDebug(ioe);
			return false;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ignored) {}
		}
		return true;		
	}
	private StringBuffer readFileToStringBuffer(String name){
		StringBuffer sbf = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(name, "r");
			// Reads the whole file into one array sized from its length.
			byte[] data = new byte[(int) raf.length()];
			raf.readFully(data);
			sbf = new StringBuffer(new String(data));
		} catch (IOException e) {
			errorOutput("3762","%file% unable to read file." , "file=" + name );
			return null;
		} finally {
			if (raf != null)
				try {
					raf.close();
				} catch (IOException ignored) {}
		
		}
		return sbf;
	}

	
	private String readJsFile(File fl){
		// An unreadable file is reported with code -1 before any read is tried.
		if (! fl.canRead()){
			errorOutput("-1","Can not read %file%.", "file=" +fl.getName());
			return null;
		}
		StringBuffer sbf = this.readFileToStringBuffer(fl.getAbsolutePath());
		if (sbf == null)
			return null;
		return sbf.toString();
	}
	/**
	 * Replaces the quoted host, HTTP port and HTTPS port in that order. On any missing value or
	 * marker it returns the original jsStr, so the replacements made earlier are also dropped.
	 * Ports get a leading colon: httpPort "8080" gives var sPort=":8080";.
	 */
	private String updateClientCollectorSettings(String jsStr){
		String result = jsStr;
		
	
		if (this.ip == null){
			Logger.severe("6530216");
			errorOutput("3764","Unable to get ip or hostname.", null);
			return jsStr;
		}
		result = change(result, "var conHost=\"","\";",this.ip);
		if(result == null){
			Logger.severe("6530217");
			errorOutput("3765","Can not change conHost.", null);
			return jsStr;
		}
		if (this.httpPort == null){
			Logger.severe("6530218");
			errorOutput("3766","Unable to ger http port.", null);
			return jsStr;
		}
		result = change(result, "var sPort=\"","\";",":"+this.httpPort);
		if(result == null){
			Logger.severe("6530219");
			errorOutput("3767","Can not change http.", null);
			return jsStr;
		}
		if (this.sslPort == null){
			Logger.severe("6530220");
			errorOutput("3768","Unable to ger https port.", null);
			return jsStr;
		}
		result = change(result, "var sPortSSL=\"","\";",":"+this.sslPort);
		if(result == null){
			Logger.severe("6530221");
			errorOutput("3769","Can not change http.", null);
			return jsStr;
		}
		
		return result;
	}
	/**
	 * Instance id, extra data and technology are required, and a failure on any of them aborts
	 * without writing the file. The connectToCC flag, the IIS extension and client collector
	 * settings are best effort and never stop the write.
	 */
	private boolean updateInstallJs(boolean isClientCollectorInstalled){
		String content = null;
		
		writeDebug("Searching for file: " + this.jsDirectory + File.separator + this.jsLocFile1);
		File jsLoc1 = new File(this.jsDirectory + File.separator + this.jsLocFile1);
		if (! jsLoc1.exists()){
			Logger.severe("6530214", jsLoc1);
			errorOutput("3758","%file% does not exists.", "file=" + jsLoc1.getAbsolutePath());
			return false;
		}
		content = readJsFile(jsLoc1);
		
		if (content==null)
			return false;
		// The flag is unquoted, so "var connectToCC=0;" has only the text between '=' and ';'
		// replaced with 1 or 0. A missing marker only logs a warning.
		String ccStr = change(content, "var connectToCC=",";", isClientCollectorInstalled ? "1" : "0");
		if (ccStr==null) {
			writeDebug("Warning - cannot update connectToCC!");
		}else {
			content=ccStr;
		}
		if (this.instanceId == null){
			Logger.severe("6530226");
			errorOutput("3771","Unable to get instance id.", null);
			return false;
		}
		content = change(content,"var instance=\"","\";",this.instanceId);
		if (content==null) {
			Logger.severe("6530227");
			errorOutput("3772","Unable to change instance id.", null);
			return false;
		}
		
		writeDebug("Changed instance id to " + this.instanceId);
		
		if (this.extraData == null) {
			Logger.severe("6530228");
			errorOutput("3773","Unable get extra data.", null);
			return false;
		}
		content = change(content,"var extraData=\"","\";",this.extraData);
		if (content==null) {
			Logger.severe("6530229");
			errorOutput("3774","Unable change extra data.", null);
			return false;
		}
		
		if (this.technology == null) {
			Logger.severe("6530230");
			errorOutput("3775","Unable to get technology.", null);
			return false;
		}
		content = change(content,"var technology=\"","\";",this.technology);
		if (content==null) {
			Logger.severe("6530231");
			errorOutput("3776","Unable to change technology.", null);
			return false;
		}
		
			String newStr = null;
			if (serverType!=null) {
				// Matches any server type that contains "IIS", for example "IIS7".
				if ((serverType.indexOf("IIS")>=0)) {
					newStr = change(content,"var sClientDataExt=\"","\";",".js");
					if (newStr==null) {
						writeDebug("Warning - cannot update client data extension!");
					}else {
						content=newStr;
					}
				}
			}
		
		if (isClientCollectorInstalled) 
			content = updateClientCollectorSettings(content);
		// Overwrites the original file with the full updated content.
		if (!writeStringToFile(jsLoc1, content)){
			Logger.severe("6530216");
			errorOutput("3770","Unable to update %file%.", "file=" + jsLoc1.getName());
			return false;
		}
		return true;
		
	}
	
	
	public boolean updateJs(boolean isClientCollectorInstalled){
		
		// Initialises the logger only if it is not already active, so the constructor path can use
		// this too.
		if (! CommonUtils.isLoggerActive()){
			if (!CommonUtils.initLogger())
				return false;
		}
		writeDebug("jsDirectory = " + jsDirectory);
		return updateInstallJs(isClientCollectorInstalled);
		
	}
	/**
	 * Finds the first strSt, then the first stEn at or after that index, and splices value between
	 * them. For example, with srcStr var instance="old"; and value "42", the result is var
	 * instance="42";. Only the first occurrence is changed, and value is inserted verbatim. It
	 * returns null if either marker is absent.
	 */
	private String change(String srcStr,String strSt, String stEn,String value){
		
		int index1 = srcStr.indexOf(strSt);
		if (index1 == -1)
			return null;
		// The search starts at index1, not at the end of strSt, which only works because none of
		// the start markers used here contain their end marker.
		int index2 = srcStr.indexOf(stEn,index1);
		if (index2 == -1)
			return null;
		String src1 = srcStr.substring(0, index1+strSt.length());
		String src2 = srcStr.substring(index2,srcStr.length());
		return src1+value+src2;
	}
	
	private void writeDebug(String msg){
		if(this.outputDebug!=null){
			this.outputDebug.writeDebugMsg(msg);
		}
	}
	
	private void writeDebug(Exception ex){
		if(this.outputDebug!=null){
			this.outputDebug.writeDebugMsg(ex);
		}
	}
	
	/**
	 * Returns 0 only when updateJs succeeds. Rename mode and a client side that is not wanted both
	 * call CommonUtils.done() yet still return -1, as any failure does.
	 */
	private int run(){
		boolean debug=false;
		int rc = -1;
		
		// "-v" is recognised only as the sole argument. It is passed to getInput, while the debug
		// file is created in debug mode regardless.
		if (args.length==1){
			String debugstr=args[0];
			if (debugstr.equalsIgnoreCase("-v")){
				debug=true;
			}
		}
		
		
		outputDebug = new DebugClass("update_agents",true,CommonConstants.DEBUG_FILE);
		
		if (! CommonUtils.initLogger())
			return rc;

		// Get input from the file & setup the class
		getInput input = new getInput(outputDebug, debug);
		if (!input.getInputUpdate()) {
			Logger.severe("6530201");
			CommonUtils.errorOutput("3753",
					"Can not load parameters."); // Parameters not loaded
			return rc;
		}
		
		
		if (input.isRenameInstallMode()) {
			writeDebug("Rename admin mode spotted. exiting.");
			CommonUtils.done();
			return rc;
		}
		
		if (!input.isClientSideWanted()) {
			writeDebug("Client side not chosen to be installed. exiting.");
			CommonUtils.done();
			return rc;
		}
		
		// The instance id is passed both as instanceId and as instanceFolder, so the directory
		// becomes products/www/instances/<instance id>.
		this.init(input.get_collector_ip(), input.get_http_port(), input.get_https_port(), input.get_instance_id(), input.get_instance_id(), input.get_extra_data(), input.get_technology());
		this.serverType = input.get_server_type();
		
		// Update js files with instance id and client collector ip & ports (if required).
		Logger.info("6530210");
		// Progress lines go to standard output, bracketing the update.
		System.out.println("+0 100 SI START starting");
		if (!updateJs(input.isClientCollectorInstalled())){
			Logger.severe("6530212");
			return rc;
		}
		rc = 0;
		System.out.println("+100 100 SI END finished");
		Logger.info("6530211");
		return rc;
		
	}

	public static void main(String[] args){
		jsmanager jsm = new  jsmanager(args);
		// The process exit code is run's result, so 0 means success and -1 means failure or an
		// early exit.
		System.exit(jsm.run());
	}

}
