package com.sydalia.javaperf.runtime;

/**
 * Plain stand-in (stubs/) for the Java agent's handle of an instrumented class.
 */
public class MetricsClassHandle {
}
