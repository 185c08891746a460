package weblogic.management.runtime;

/**
 * Plain stand-in (stubs/) for WebLogic's server runtime MBean.
 */
public interface ServerRuntimeMBean extends RuntimeMBean {
    int getListenPort();

    boolean isSSLListenPortEnabled();

    int getSSLListenPort();
}
