/*
 * Declares only four of WebSphere's ConfigService methods.
 */
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;

import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Plain stand-in (stubs/) for WebSphere's configuration service.
 */
public interface ConfigService {
    ObjectName[] resolve(Session session, String query) throws Exception;

    ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) throws Exception;

    Object getAttribute(Session session, ObjectName configObject, String attribute) throws Exception;

    void discard(Session session) throws Exception;
}
