/*
 * Prepares and loads a wrapped servlet filter for one named instance. On init it resolves the root
 * directory, instance name and application name. If the instance directory is absent, it runs the
 * platform install script with generated answers and writes application.txt, ww_filter.cfg and a
 * restart marker. Finally it passes the root and instance name to the real filter through a
 * wrapped config and loads it with the instance's class loader. Name resolution must come first
 * because every path and command depends on i3root and instanceName.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public class RemoteProxyFilter extends BaseProxyFilter{


	/**
	 * Set during init; names the instance directory under both products/www/instances and var/ww.
	 */
	protected String instanceName;
	protected String applicationName;
	
	  

	public RemoteProxyFilter(String realFilterClassName, String logPrefix) {
		super(realFilterClassName, logPrefix);
	}

	
    /**
     * Creates the parent directories and an empty destination, then copies the whole source from
     * position 0 through channels. Both channels are closed in the finally block even if the
     * transfer throws.
     */
    public void copyFile(File source, File destination) throws IOException {    	
    	destination.getParentFile().mkdirs();
    	
    	if ( !destination.exists() ) {
    	    destination.createNewFile();
    	}

    	FileChannel src = null;
    	FileChannel dst = null;
    	try
    	{
    		src = new FileInputStream(source).getChannel();
    		dst =  new FileOutputStream(destination).getChannel();
	        dst.transferFrom(src, 0, src.size());
    	} 
    	finally
    	{
    		if(src!=null) src.close();
    		if(dst!=null) dst.close();
    	}
    }

	
	public void init(FilterConfig cfg) throws ServletException 
	{
		initLogger(cfg);
		
		// Returning here leaves the real filter unloaded, so requests are handled without it.
		if (!getInstanceNameAndApplicationNameAndRoot(cfg)) {
			//problem in retrieving instance name and i3root, filter is disabled
			return; 
		}
			
		// Install failures are only logged, so loading is still attempted against whatever is on
		// disk.
		try {
			installIfNeeded();
		} catch (Exception e) { 
			log.error("Failed to install filter: ",e); 
		} 
		
		try {
			Map internalParams = new HashMap();
			internalParams.put(Constants.PSS_I3_ROOT_TXT, i3root);
			internalParams.put(Constants.PSS_INSTANCE_NAME_TXT, instanceName);
			// Wraps the current config so the loaded filter can read the resolved root and
			// instance name as parameters.
			config = new ProxyFilterConfig(config, internalParams, true);
			
			loadFilterJar(InstanceInstaller.get().getClassLoader(instanceName,i3root));
		} catch ( Throwable e )  {
			log.error("Failed to load filter: ",e);
		} 
	}

	private void installIfNeeded() throws Exception {
		// The instance directory is the only marker of a finished install; deleting it makes the
		// next init reinstall.
		if ( new File(i3root+"/products/www/instances/"+instanceName).exists()) {
			log.info("instance '"+instanceName+"' already installed");
			return;
		}

		log.info("installing instance '"+instanceName+"'...");
		
		String sep;
		String ext;
		String prefix = "";
		
		// Chooses the separator, script extension and launcher per OS. On non-Windows the command
		// becomes "./products/www/install/psww_install_web.sh".
		if (Constants.IS_OS_WINDOWS) {
			sep = "\\";
			ext = "bat";
			prefix = "cmd /c ";
		} 
		else {
			sep = "/";
			ext = "sh";
			prefix = "./";
		}
		
		WebServerInfo ws = WebServerInfo.getWebserverInfo(config, log);
		
		CmdRun.runCommandLine(
				prefix + "products" + sep + "www" + sep + "install" + sep
						+ "psww_install_web." + ext,
				i3root,
				getWebScriptStdin(ws).toString());
		 
		 
		// Written only when absent, so an existing application name survives later installs.
		if(!new File(i3root+"/var/ww/"+instanceName+"/application.txt").exists()){  
		  	
		  	File dir = new File(i3root+"/var/ww/"+instanceName);
		  	if(!dir.exists()){
		  		dir.mkdirs();
		  	}  
		  	 
		  	File f = new File(i3root+"/var/ww/"+instanceName+"/application.txt");
			f.createNewFile();

			PrintWriter pw = new PrintWriter(new FileOutputStream(f));
			pw.println(applicationName);
			pw.flush();
		  	pw.close();
		}
		
		// Both files go into the instance's etc directory, which must already exist. createNewFile
		// and FileOutputStream do not create missing parent directories.
		createFilterCfgFile(ws);
		createRestartFile(ws);
	}

	/**
	 * Leaves an existing marker untouched; createNewFile only creates when absent.
	 */
	private void createRestartFile(WebServerInfo ws) throws IOException {
		File f = new File(i3root+"/products/www/instances/"+instanceName+"/etc", "pss_restart.stat");
		f.createNewFile();
	}
	
	/**
	 * Builds INI-style text where only serverType and the instance name vary. FileOutputStream
	 * overwrites any previous file.
	 */
	private void createFilterCfgFile(WebServerInfo ws) throws FileNotFoundException {
		StringBuffer sb = new StringBuffer();
		sb.append("[general]\n");
		sb.append("serverType="+ws.getServerType()+"\n");
		sb.append("PssSTSEnabled=true\n");
		sb.append("PssInstanceName="+instanceName+"\n");
		sb.append("PssWebgarden=true\n");
		sb.append("\n\n");
		sb.append("[correlation]\n");
		sb.append("correlation-method=no-cookie\n");
		sb.append("\n");

		sb.append("[PageIndetification]\n");
		sb.append("PssCompExtList=gif,js,css,xml,jpg,jpeg\n");
		sb.append("PssExtList=html,htm,swe,asp,aspx,jsp,jsf,php,gbl,cfm,pl,php3,do,faces,action,asmx,"
				+ "CommunicationServlet,IScript_PT_NAV_PAGELET,I_Script_AppHP,IScript_UniHeader_Frame,"
				+ "IScript_PT_NAV_INFRAME,IScript_AppHP,iscript_timeoutwarning,FIN,CAN,USA,iscript_relatedcontent\n");
		sb.append("\n");
		
		sb.append("[web]\n");
		sb.append("collect_post_parameters=false\n");
		sb.append("PssCorrelationMode=1\n");
		sb.append("PssHasClientSide=1\n");
		sb.append("PssHasRealClientSide=1\n");
		sb.append("PssSmartLinkStcEnabled=1\n");
		

		File f = new File(i3root+"/products/www/instances/"+instanceName+"/etc", "ww_filter.cfg");
		PrintWriter pw = null;
		try { 
			pw = new PrintWriter(new FileOutputStream(f)); 
			pw.println(sb.toString());
			pw.flush();
		}
		finally {
			if (pw != null) {
				pw.close();
			}
		} 
	}

	/**
	 * Falls back to "localhost" when the local host name cannot be resolved.
	 */
	private String getServerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/**
	 * One "key value" line per answer; keys such as configuration-file are sent with no value. For
	 * example, i3root "/opt/p" and instance "web1" give "doc-root
	 * /opt/p/products/www/instances/web1".
	 */
	private StringBuffer getWebScriptStdin(WebServerInfo ws) throws Exception {
		StringBuffer stdin = new StringBuffer();
		stdin.append("i3root " + i3root + "\n");
		stdin.append("server-name " + getServerName() + "\n");
		stdin.append("is-cluster false\n");
		stdin.append("instance-name " + instanceName + "\n");
		stdin.append("server-type " + ws.getServerType() + "\n");
		stdin.append("server-version " + ws.getServerVersion() + "\n");
		stdin.append("configuration-file\n");
		stdin.append("app-type Web\n");
		stdin.append("app-version\n");
		stdin.append("install-directories\n");
		stdin.append("restart-server 0\n");
		stdin.append("prev-server-side 0\n");
		stdin.append("prev-client-side 0\n");
		stdin.append("prev-manual-inst 0\n");
		stdin.append("prev-dynamic-inst 0\n");
		stdin.append("doc-root " + i3root + "/products/www/instances/"
				+ instanceName + "\n");
		stdin.append("server-side 1\n");
		stdin.append("client-side 1\n");
		stdin.append("dynamic-inst 1\n");
		stdin.append("manual-inst 0\n");
		stdin.append("web-server-bits\n");
		stdin.append("instance-id " + instanceName + "\n");
		stdin.append("v9-upgrade false\n");
		stdin.append("server-operation none\n");
		stdin.append("instance-admin-mode none\n");
		stdin.append("sslmode 1\n");
		return stdin;
	}

	/**
	 * A system property wins over the init parameter, and empty strings count as missing. Returns
	 * null with an error log when neither is set.
	 */
	private String getInitParameterByName(String name) {
		String value = getSystemPropertyByName(name);
		
		if (value!=null && value.length()> 0){ 
			log.info("Parameter "+name+" is taken from the sysProperty");
			return value;
		}
		
		value = config.getInitParameter(name);
		if (value != null && value.length() != 0) {
			return value;
		}

		log.error("Failed to get parameter "+name+" from Config");
		return null;
	}
	
	private String getInstanceNameFromServerInfo(FilterConfig cfg) {
		try {
			WebServerInfo webServerInfo = WebServerInfo.getWebserverInfo(cfg, log);
			return webServerInfo.getJvmId();
		} catch (Exception ex) {
			return null;
		}
	}
 
	/**
	 * Precedence is system property, then init parameter, then, for the instance name only, the
	 * server's JVM id. Later sources are consulted only while the field is still null. Returns
	 * false only when the root or instance name stays unresolved.
	 */
	private boolean getInstanceNameAndApplicationNameAndRoot(FilterConfig cfg) {
		String instanceNameProp = getSystemPropertyByName(Constants.JVM_NAME_PROPERTY);
		String i3rootProp = getSystemPropertyByName(Constants.PRECISE_HOME_PROPERTY); 
		String applicationNameProp = getSystemPropertyByName(Constants.JVM_APPLICATION_PROPERTY);
		
		if( instanceNameProp!=null && instanceNameProp.length()>0){
			instanceName = instanceNameProp;
			log.info("Init : took the instance name from the sysProperty (jvm.name): "+instanceNameProp);
		}
		
		if( i3rootProp!=null && i3rootProp.length()>0){
			i3root = i3rootProp;
			log.info("Init : took the i3 root from the sysProperty (precise.home): "+i3rootProp);
		}
		
		if( applicationNameProp!=null && applicationNameProp.length()>0){
			applicationName = applicationNameProp;
			log.info("Init : took the application name from the sysProperty (PRECISE_SSL_APPLICATION): "+applicationNameProp);
		}
	
		if (i3root == null) {
			i3root = this.getInitParameterByName(Constants.PSS_I3_ROOT_TXT);

			if (i3root == null) {
				log.error("i3 root is null, filter will be disabled.");
				return false;
			}
		}

		if (instanceName == null) {
			instanceName = this.getInitParameterByName(Constants.PSS_INSTANCE_NAME_TXT);
					
			if (instanceName == null) {
				// Any exception from server info lookup yields null here, which disables the
				// filter.
				instanceName = getInstanceNameFromServerInfo(cfg);
				if (instanceName == null) {
					log.error("instance name is null, filter will be disabled.");
					return false;
				}
			}
		}
		
		if (applicationName == null) {
			// The application name never disables the filter; it falls back to a constant.
			applicationName = Constants.DEFAULT_APPLICATION_NAME;
		}
	
		this.instanceID = "0";
		log.info("i3root is: '"+ i3root + "'");
		log.info("instanceName is: '"+ instanceName + "'");
		log.info("applicationName is: '"+ applicationName + "'");
		return true;
	}
 
}
