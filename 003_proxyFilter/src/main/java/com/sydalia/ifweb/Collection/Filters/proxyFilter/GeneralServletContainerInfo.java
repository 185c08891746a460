/*
 * Supplies server details to the installer for a generic servlet container: a JVM id built from
 * the host name, a normalised server type and the version, and no ports or context root.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.net.InetAddress;

import javax.servlet.FilterConfig;

public class GeneralServletContainerInfo extends WebServerInfo {

    public GeneralServletContainerInfo(FilterConfig filterConfig, SimpleLogger log) {
        super(filterConfig, log);
    }

    /**
     * Gives host_type_version; returns null if the host name lookup fails, and the installer then
     * disables the filter.
     */
    public String getJvmId() {
        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            String name = localMachine.getHostName() + "_" + getServerType() + "_" + getServerVersion();
            return name;
        }
        catch (Exception e) {
            log.warning("could not get JVM ID", e);
            return null;
        }
    }

    /**
     * A null here makes the installer leave the ports argument off the install command.
     */
    public Port[] getListeningPorts() {
        return null;
    }
    
    public String getContextRoot() {
    	return null;
    }
    
    /**
     * Checks the substrings in a fixed order and returns the first match, so a raw name containing
     * two of them gets the earlier label; anything else becomes "Other J2EE".
     */
    public String getServerType() {
    	String raw = super.getServerType();
    	if (raw.toLowerCase().indexOf("tomcat")!=-1) {
    		return "Tomcat";
    	}
    	if (raw.toLowerCase().indexOf("sun")!=-1) {
    		return "Sun ONE";
    	}
    	if (raw.toLowerCase().indexOf("glassfish")!=-1) {
    		return "GlassFish";
    	}
    	if (raw.toLowerCase().indexOf("oracle")!=-1) {
    		return "Oracle AS";
    	}
    	if (raw.toLowerCase().indexOf("sap")!=-1) {
    		return "SAP WAS J2EE";
    	}
    	return "Other J2EE";
    }
}
