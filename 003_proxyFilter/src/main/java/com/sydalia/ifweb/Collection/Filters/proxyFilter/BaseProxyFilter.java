/*
 * Passes each servlet request to a real filter loaded by reflection, and sends requests straight
 * down the chain until that filter exists. init takes the install root and instance id from system
 * properties first, then from init parameters. With an id it loads the filter at once. Without one
 * it registers RealFilterLoader with InstanceInstaller, which loads the filter when a background
 * installation reports an id. realFilter is volatile because the installer thread may set it while
 * request threads read it.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class BaseProxyFilter implements javax.servlet.Filter{
    protected FilterConfig config;
    protected volatile Filter realFilter;
    protected String i3root = null;
    protected String instanceID = null;
    protected String realFilterClassName;
    protected String logPrefix;
    protected SimpleLogger log;
    
    public BaseProxyFilter(String realFilterClassName, String logPrefix) {
        this.realFilterClassName = realFilterClassName;
        this.logPrefix = logPrefix;
    }

    private void invokeInitMethod(Object filter) throws Exception {
        Class[] params = new Class[] { FilterConfig.class }; //lets call init function
        // getDeclaredMethod finds only an init(FilterConfig) declared on the loaded class itself,
        // not an inherited one; any failure, including the target's own exception wrapped by
        // reflection, propagates to the caller of loadFilterJar.
        Method initMethod = filter.getClass().getDeclaredMethod("init", params);
        Object[] initParams = new Object[] {config};
        initMethod.invoke(filter, initParams); //call init of the real filter
       
    }
    
    private void invokeDestroyMethod(Object filter) {
        try {
            Method destroyMethod = filter.getClass().getDeclaredMethod("destroy", null);
            destroyMethod.invoke(filter, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    
    /**
     * The filter is fully initialised before it is published to realFilter, so doFilter never
     * hands a request to an uninitialised instance; if construction or init throws, realFilter
     * keeps its previous value and requests keep passing through.
     */
    protected void loadFilterJar(ClassLoader classLoader) throws Exception {
        Class filterClass = Class.forName(realFilterClassName, true, classLoader); //lets create filter 
        Filter filter = (Filter)filterClass.newInstance(); 
        invokeInitMethod(filter); //init method
        realFilter = filter; //this will enable doFilter function for real filter
        
        log.info("filter loaded successfully.");
    }


    public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, ServletException {
        if (realFilter != null) {
            realFilter.doFilter(req, res, fc);
        }
        else {
            fc.doFilter(req, res);
        }
    }
    
    public FilterConfig getFilterConfig() {
        return config;
    }

    /**
     * Delegates to init; a ServletException is only printed, not rethrown.
     */
    public void setFilterConfig(FilterConfig cfg) {
        try {
            init(cfg);
        } catch (ServletException e) {
            e.printStackTrace();

        }
    }
    
    /**
     * Must run first in init, because every later step logs through log and reads config.
     */
    protected void initLogger(FilterConfig cfg) {
        config = cfg;
        log = SimpleLogger.getLogger(cfg, logPrefix);
        log.info("init");
        
    }


    public void init(FilterConfig cfg) throws ServletException {
        initLogger(cfg);
        
        // System properties win: fields set here are kept, and init parameters fill only what is
        // still null.
        loadConfigurationFromSystemProperties();
        
        if (i3root == null) {
            i3root = config.getInitParameter(Constants.PSS_I3_ROOT_TXT);
        }
        
        // Without a root neither the installer nor the class loader can locate the filter jar, so
        // the proxy stays in pass-through mode.
        if (i3root == null) {
            log.error("i3 root is null, filter will be disabled.");
            return;
        }

        if (instanceID == null) {
            instanceID = config.getInitParameter(Constants.PSS_INSTANCE_ID_TXT);
        }
        if (instanceID == null) {
            // run setup, maybe we will be able to load filter
            InstanceInstaller.get().addInstallationListener(i3root, cfg, new RealFilterLoader());
        }
        else {
            try {
                // Throwable is caught so that a missing class or a linkage error leaves the proxy
                // passing requests through instead of escaping from init.
                loadFilterJar(InstanceInstaller.get().getClassLoader(instanceID, i3root));
            }
            catch (Throwable e) {
                log.error("failed to load filter: ", e);
            }
        }
    }
    
    private class RealFilterLoader implements InstanceInstaller.IInstallationListener {
        @SuppressWarnings("synthetic-access")
		public void installationComplete(int instanceId, ClassLoader classLoader) {
            try {
                Map internalParams  = new HashMap();
                internalParams.put(Constants.PSS_INSTANCE_ID_TXT, String.valueOf(instanceId));
                config = new ProxyFilterConfig(config, internalParams);
                loadFilterJar(classLoader);
            } catch(Throwable e) {
         	   log.error("failed to load filter: ", e);
            }	            
        }
    }

    /**
     * Destroys the real filter only if one was loaded; reflection errors are printed and
     * swallowed.
     */
    public void destroy() {
        log.info("destroy");
        if (realFilter != null) {
            invokeDestroyMethod(realFilter);
        }
    }
    
    private void loadConfigurationFromSystemProperties(){
        String instanceIdProp = getSystemPropertyByName(Constants.PSS_INSTANCE_ID_TXT);
        String i3rootProp = getSystemPropertyByName(Constants.PSS_I3_ROOT_TXT);

        if (instanceIdProp != null && instanceIdProp.length() > 0) {
        	instanceID = instanceIdProp;
            log.info("Init : took the PssInstanceID from the sysProperty: " + instanceIdProp);
        }
        
        if (i3rootProp != null && i3rootProp.length() > 0) {
        	i3root = i3rootProp;
        	log.info("Init : took the PssI3Root from the sysProperty: " + i3rootProp);
        }
    }
    

    /**
     * Returns null when the property is unset or cannot be read, for example when a security
     * manager denies access.
     */
    protected String getSystemPropertyByName(String name){
        String property = null;
        try {
            property = System.getProperty(name);
        } catch (Exception e) {
         log.error("Init : Exception reading the system property: " + name ,e);        
         }
        return property;
       }

}
