package com.sydalia.javaperf.trace;

/**
 * Plain stand-in (stubs/) for the Java agent's trace levels.
 */
public enum TraceLevel {
    DEBUG
}
