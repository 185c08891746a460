package weblogic.management.runtime;

/**
 * Plain stand-in (stubs/) for WebLogic's web application runtime MBean.
 */
public interface WebAppComponentRuntimeMBean extends RuntimeMBean {
    String getContextRoot();
}
