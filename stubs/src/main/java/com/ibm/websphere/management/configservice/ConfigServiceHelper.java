package com.ibm.websphere.management.configservice;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Plain stand-in (stubs/) for WebSphere's configuration helper.
 */
public class ConfigServiceHelper {
    /**
     * The scope argument is ignored here, unlike in WebSphere's helper, which uses it.
     */
    public static ObjectName createObjectName(ObjectName scope, String type) throws Exception {
        return new ObjectName("WebSphere:_Websphere_Config_Data_Type=" + type);
    }

    public static Object getAttributeValue(AttributeList attributes, String name) {
        for (Attribute attribute : attributes.asList()) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        return null;
    }
}
