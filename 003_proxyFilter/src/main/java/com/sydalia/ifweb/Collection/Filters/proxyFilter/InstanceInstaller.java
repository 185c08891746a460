/*
 * Runs the cluster install script once per class loader on a background thread, and hands the
 * resulting instance id and a class loader for that instance's filter jar to every waiting
 * listener. Callers register through addInstallationListener; all listener bookkeeping happens
 * under the listeners lock. installRunner being set means an installation is under way,
 * classLoader being set means it succeeded, and completedWithError ends all later attempts.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.FilterConfig;

public class InstanceInstaller {
    
    /**
     * Single shared instance, so every proxy filter in this class loader waits on the same
     * installation.
     */
    private static InstanceInstaller me = new InstanceInstaller();
    private final LinkedList listeners = new LinkedList();
    /**
     * Stays -1 until the script prints a valid id; volatile because the installer thread writes
     * it.
     */
    private volatile int instanceId = -1;
    private Runnable installRunner;
    private boolean completedWithError = false;
    private String i3root;
    private String clusterName;
    private WebServerInfo serverInfo;
    private URLClassLoader classLoader;
    private SimpleLogger log;
    
    public static InstanceInstaller get() {
        return me;
    }
    
    private InstanceInstaller() {
    }
    
    /**
     * Validates the root, the cluster name init parameter and the JVM id. On any failure it
     * returns false and installRunner stays null, so a later caller may try again with its own
     * config.
     */
    private boolean setParameters(String i3root, FilterConfig config) {
        log = SimpleLogger.getLogger(config, "precise instance installer");
        this.i3root = i3root;
        if (i3root == null || i3root.equals("")) {
            log.error("i3 root is null, filter will be disabled.");
            return false;
        }
        clusterName = config.getInitParameter(Constants.PSS_CLUSTER_NAME_TXT);
        if (clusterName == null) {
            log.error("cluster name is null, filter will be disabled.");
            return false;
        }
        try {
            serverInfo = WebServerInfo.getWebserverInfo(config, log);
        }
        catch (Exception e) {
            log.error("cannot create server info, filter will be disabled.", e);
            return false;
        }
        if (serverInfo.getJvmId() == null) {
            log.error("JVM name is null, filter will be disabled.");
            return false;
        }
        
        return true;
    }
    
    /**
     * An installed state notifies the listener at once on this thread, a failed one drops it
     * silently, and otherwise it is queued, with the first valid caller starting the install
     * thread.
     */
    public void addInstallationListener(String i3root, FilterConfig config, IInstallationListener listener) {
        synchronized (listeners) {
            if (classLoader != null) {
                // wow, we're fast :)
                listener.installationComplete(instanceId, classLoader);
            }
            else {
                if (completedWithError) {
                    // leave, no hope.
                    return;
                }
                if (installRunner== null) {
                    if (setParameters(i3root, config)) {
                        listeners.add(listener);
                        installRunner = new InstallRunner();
                        new Thread(installRunner).start();
                    }
                }
                else {
                    // somebody else is doing installation - just wait for him
                    listeners.add(listener);
                }
            }
        }
    } 
    
    public interface IInstallationListener {
        void installationComplete(int instanceId, ClassLoader classLoader);
    }
    
    private class InstallRunner implements Runnable {
    	@SuppressWarnings("synthetic-access")
		public void run() {
            String command = Constants.I4W_INSTALL_DIR + "psww_cluster_install";
            // first - get full path
            command = new File(i3root, command).getAbsolutePath();
            if (Constants.IS_OS_WINDOWS) {
                command = "\"" + command + ".bat\" ";
            }
            else {
                command += ".sh ";
            }
            command += "\"" + clusterName + "\" \"" + serverInfo.getJvmId() + "\"";
            String ports = portsToString(serverInfo.getListeningPorts());
            if (ports!=null) {
                command += " \"" + ports + "\"";
            }
            String contextRoot = serverInfo.getContextRoot();
            if (contextRoot!=null) {
                command+=" " +contextRoot;
            }
            log.info("Running command: " + command);
            String result = "";
            try {
                result = CmdRun.runCommandLine(command, i3root);
                log.info("installation result: " + result);
                // The trimmed standard output must be only the instance number; any other text,
                // such as Error, throws here and marks the installation as failed for good.
                instanceId = Integer.parseInt(result);
            }
            catch (Exception e) {
                completedWithError = true;
                removeListeners();
                if (result.equalsIgnoreCase("Error")) {
                    log.error("installation finished with error, check web.clusterInstall.trc in Precise logs directory.");
                }
                else {
                    log.error("installation finished with error: ", e);
                }
                return;
            }
            fireListeners();
        }
    }
    
    /**
     * Builds the class loader before any listener runs and removes each listener after notifying
     * it; if the jar path cannot form a URL, the listeners are dropped without being called.
     */
    private void fireListeners() {
        synchronized (listeners) {
            try {
                createClassLoader(i3root, String.valueOf(instanceId));
                for (Iterator it = listeners.iterator(); it.hasNext();) {
                    IInstallationListener listener = (IInstallationListener) it.next();
                    listener.installationComplete(instanceId, classLoader);
                    it.remove();
                }
            }
            catch (MalformedURLException e) {
                listeners.clear();
            }
        }
    }
    
    /**
     * Example: port 80 plain and port 443 with SSL give
     * port=80;ssl=false;ip=ALL||port=443;ssl=true;ip=ALL, with setLength cutting the trailing
     * separator. Null or empty input returns null, so no ports argument is added.
     */
    private static String portsToString(WebServerInfo.Port[] listeningPorts) {
        if (listeningPorts == null || listeningPorts.length == 0) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i=0; i<listeningPorts.length; i++) {
            result.append("port=").append(listeningPorts[i].port)
            .append(";ssl=").append(listeningPorts[i].isSSL)
            .append(";ip=ALL||");
        }
        result.setLength(result.length()-2);
        return result.toString();
    }
    
    private void removeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
    
    /**
     * Points at <i3root>/products/www/instances/<id>/lib/psww_filter.jar, with this class's own
     * loader as parent.
     */
    private void createClassLoader(String i3root, String instanceFolder) throws MalformedURLException {
        String path = Constants.instanceLibDir(instanceFolder)+ Constants.PSWW_FILTER_JAR_NAME;
        File filterJar = new File(i3root, path);
        URL[] urls = {filterJar.toURL()};
        classLoader = new URLClassLoader(urls, getClass().getClassLoader());
    }
    
    /**
     * Builds the loader only on the first call; later calls return it unchanged whatever arguments
     * they pass.
     */
    public synchronized ClassLoader getClassLoader(String instanceFolder,String i3root) throws Exception{
           if( classLoader == null){
               createClassLoader(i3root, instanceFolder);
           }
        return classLoader;
    }
}
