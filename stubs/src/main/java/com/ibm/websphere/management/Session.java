package com.ibm.websphere.management;

/**
 * Plain stand-in (stubs/) for a WebSphere configuration session.
 */
public class Session {
}
