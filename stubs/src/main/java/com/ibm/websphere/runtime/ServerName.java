package com.ibm.websphere.runtime;

/**
 * Plain stand-in (stubs/) for WebSphere's server name: the running server's "cell\node\server",
 * which this stand-in reads from the system property websphere.server.fullname.
 */
public class ServerName {
    public static String getFullName() {
        return System.getProperty("websphere.server.fullname");
    }
}
