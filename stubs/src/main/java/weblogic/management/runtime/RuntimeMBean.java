package weblogic.management.runtime;

/**
 * Plain stand-in (stubs/) for WebLogic's runtime MBean: the container hands in its own.
 */
public interface RuntimeMBean {
    RuntimeMBean getParent();

    String getType();
}
