/*
 * Reads Weblogic server details for a filter. The constructor finds the server runtime by walking
 * parent MBeans up from the web app component MBean stored as a servlet context attribute. It
 * records the plain listen port, the SSL port when enabled, and the context root. Getters return
 * these captured values, and the JVM id is read from the weblogic.Name system property on each
 * call.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import javax.servlet.FilterConfig;

import weblogic.management.runtime.RuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

public class WebLogicServerInfo extends WebServerInfo {
	
	private WebServerInfo.Port[] ports;
	private String contextRoot;
	
	/**
	 * Ctor
	 * 
	 * @param filterConfig
	 * @param log
	 * @throws Exception
	 */
	public WebLogicServerInfo(FilterConfig filterConfig, SimpleLogger log) throws Exception {
		super(filterConfig,log);
		WebAppComponentRuntimeMBean mbCompRuntime = (WebAppComponentRuntimeMBean)filterConfig.getServletContext().getAttribute("weblogic.servlet.WebAppComponentRuntimeMBean");
		ServerRuntimeMBean srb = null;
		// walk up the runtime MBean parents until the server runtime is found
		for (Object o = mbCompRuntime; null != o; o =  ((RuntimeMBean)o).getParent()){
			if(((RuntimeMBean)o).getType().equalsIgnoreCase("serverruntime")){
				srb = (ServerRuntimeMBean) o;
				break;
			}
		}  
		
		int iPort = srb.getListenPort();
		int iSSLPort = 0;
		// Any failure while reading SSL settings leaves iSSLPort at 0, so only the plain port is
		// reported.
		try{
			if(srb.isSSLListenPortEnabled())
				iSSLPort = srb.getSSLListenPort();
		}catch (Throwable t) {}
		
		// Length is 2 only when the SSL port is positive, and the plain port is always at index 0.
		// For example, ports 7001 and 7002 give [7001 plain, 7002 SSL].
		ports = new WebServerInfo.Port[iSSLPort > 0 ? 2 : 1];
		ports[0] = new WebServerInfo.Port(String.valueOf(iPort),false);
		if(iSSLPort > 0){
			ports[1] = new WebServerInfo.Port(String.valueOf(iSSLPort),true);
		}
		contextRoot  = mbCompRuntime.getContextRoot();
	}

	
	@Override
	public String getJvmId() {
		return System.getProperty("weblogic.Name");
	}

	@Override
	public Port[] getListeningPorts() {
		return ports;
	}
	
	@Override
	public String getContextRoot() {
		return contextRoot;
	}

	@Override
	public String getServerType() {
		return "Weblogic";
	}

}
