package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.lang.reflect.Method;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * This class is resposible for extracting from the application server /
 * servlet container :
 * <ul>
 * <li>The server type (WebLogic, Tomcat, JBoss, etc)</li>
 * <li>The server version</li>
 * <li>The JVM ID</li>
 * <li>The listening ports (HTTP and HTTPS) of the server</li>
 * </ul>
 * 
 */
public abstract class WebServerInfo {
	
	/**
	 * The port number is kept as a string.
	 */
	public static class Port {
		public String port;
		public boolean isSSL;
		
		public Port(String port, boolean isSSL) {
			this.port = port;
			this.isSSL = isSSL;
		}
	}
	
	private String serverType; /* eg WebLogic, Tomcat, etc */
	private String serverVersion; /* eg 8.1sp3, 5 */
	protected SimpleLogger log;
		
	
	/**
	 * Ctor
	 * 
	 * @param filterConfig
	 */
	public WebServerInfo(FilterConfig filterConfig, SimpleLogger log) {
		this.log = log;
		String serverInfo = filterConfig.getServletContext().getServerInfo();
		// server info has the form "type/version (details)"
		try {
			// Example: "Apache Tomcat/7.0.42" gives type "Apache Tomcat" and version "7.0.42";
			// text before a "(" keeps its trailing space. With no slash, the type is still set but
			// the version stays null, and a warning is logged.
			String[] parts = serverInfo.split("\\(");
			String[] typeAndVersion = parts[0].split("/");
			serverType = typeAndVersion[0];
			serverVersion = typeAndVersion[1];
		} catch (Exception e) {
			log.warning("could not get server info", e);
		}
	}
	
	
	/**
	 * Returns the identifier of the Java Virtual Machine (JVM) on the system.
	 * 
	 * @return the identifier of the Java Virtual Machine (JVM) on the system.
	 */
	public abstract String getJvmId();
	
	
	/** 
	 * Returns the listening ports of this web server.
	 * 
	 * @return the listening ports of this web server.
	 */
	public abstract Port[] getListeningPorts();
	
	
	/**
	 * Returns the context root used to get to this filter.
	 * 
	 * @return the context root used to get to this filter.
	 */
	public abstract String getContextRoot();
	
	/**
	 * Returns the web server type.
	 * 
	 * @return web server type.
	 */
	public String getServerType() {
		return serverType;
	}
	

	/**
	 * Returns the web server version.
	 * 
	 * @return web server version.
	 */
	public String getServerVersion() {
		return serverVersion;
	}
	
	public static WebServerInfo getWebserverInfo(FilterConfig filterConfig,
			SimpleLogger log) throws Exception {
		String serverInfo = filterConfig.getServletContext().getServerInfo();

		// The match is a case-insensitive substring. WebSphere is checked before WebLogic, and any
		// other server uses GeneralServletContainerInfo.
		if (serverInfo.toLowerCase().indexOf("websphere") != -1)
			return new WebsphereServerInfo(filterConfig, log);
		else if (serverInfo.toLowerCase().indexOf("weblogic") != -1)
			return new WebLogicServerInfo(filterConfig, log);

		return new GeneralServletContainerInfo(filterConfig,log);
	}
	
	private static String invokeGetContextPath(ServletContext sc) {
		try {
			// getDeclaredMethod only finds methods declared on the concrete class. If
			// getContextPath is inherited from a superclass it is not found, and null is returned.
			Method method = sc.getClass().getDeclaredMethod("getContextPath", null);
			return (String) method.invoke(sc, null);
		} catch (Throwable t) {
			return null;
		}
	}
	
	
	/*
	 * Tries getting the context root using a getContextPath method declared
	 * on the ServletContext implementation, called by reflection.
	 * 
	 * @param config The FilterConfig to use.
	 * @return The ContextRoot, or null if it could not be retrieved
	 */
	protected static String getContextRootFromServletContext(FilterConfig config) {
		return invokeGetContextPath(config.getServletContext());
	}
}
