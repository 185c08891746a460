package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Plain stand-in (stubs/) for WebSphere's configuration service factory: outside WebSphere there is
 * no configuration, so the service it gives resolves nothing.
 */
public class ConfigServiceFactory {
    public static ConfigService getConfigService() {
        return new ConfigService() {
            public ObjectName[] resolve(Session session, String query) {
                return new ObjectName[0];
            }

            public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) {
                return new ObjectName[0];
            }

            // Every object and attribute gives null in this stub, while WebSphere's configuration
            // service reads the attribute's value from the cell's configuration.
            public Object getAttribute(Session session, ObjectName configObject, String attribute) {
                return null;
            }

            public void discard(Session session) {
            }
        };
    }
}
