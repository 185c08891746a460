/*
 * Writes debug messages and exception stack traces either to a log file or to standard output,
 * chosen by outputView, and writes nothing when debugMode is false. The log file is under
 * products/www/scriptinstaller/conf/log, and its name starts with the creation time at one-second
 * resolution. Two instances with the same prefix created within the same second therefore append
 * to the same file. Each file write reopens the file in append mode and closes it, so no handle is
 * held between calls, and any write error is swallowed.
 */
package com.sydalia.ifweb.install.InstrumentationInstaller;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DebugClass {

	private boolean debugMode;
	private int outputView;

	private FileWriter  fw;
	private PrintWriter pw;
	private File debugFile;
	private SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

	public DebugClass(String fileNamePrefix,boolean debugMode,int outputView){
		
		//create the system output file
		Date now = new Date();				
		String sNow = fmt.format(now);       
		debugFile = new File( "products" + File.separator + "www" + File.separator + "scriptinstaller" + File.separator
				+ "conf" + File.separator + "log" + File.separator + sNow + "_" + fileNamePrefix + "_output.txt");
		
		this.debugMode = debugMode;
		this.outputView = outputView;
	}
	public DebugClass(String fileNamePrefix,boolean debugMode){
		this(fileNamePrefix, debugMode, CommonConstants.DEBUG_FILE);
	}

	public void writeDebugMsg(String msg){
		if(debugMode){
			// An outputView that is neither DEBUG_FILE nor DEBUG_SCREEN produces no output.
			if (outputView == CommonConstants.DEBUG_FILE){
				writeFile(msg);
			}
			if (outputView == CommonConstants.DEBUG_SCREEN){
				writeScreen(msg);
			}
		}
	}
	
	public void writeDebugMsg(Exception ex){
		if(debugMode){
			if (outputView == CommonConstants.DEBUG_FILE){
				writeFile(ex);
			}
			if (outputView == CommonConstants.DEBUG_SCREEN){
				writeScreen(ex);
			}
		}
	}
	private void writeFile(String msg){
		try {
			// Open the debug file for appending
			fw = new FileWriter(debugFile.getAbsolutePath(), true);

			// Connect print stream to the output stream
			pw = new PrintWriter (fw);

			pw.println(msg) ;
			pw.flush();
			pw.close();
		}  
		catch (Exception e) {
		}
	}
	private void writeFile(Exception ex){
		try {
			// Open the debug file for appending
			fw = new FileWriter(debugFile.getAbsolutePath(), true);

			// Connect print stream to the output stream
			pw = new PrintWriter (fw);

			ex.printStackTrace(pw);
			pw.flush();
			pw.close();
		}  
		catch (Exception e) {
		}
	}
	private void writeScreen(Exception ex){
		ex.printStackTrace();
	}
	private void writeScreen(String msg){
		System.out.println(msg);
	}

}
