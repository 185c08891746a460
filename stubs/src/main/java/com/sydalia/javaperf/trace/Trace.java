package com.sydalia.javaperf.trace;

/**
 * Plain stand-in (stubs/) for the Java agent's trace: writes to standard error.
 */
public class Trace {

    private final String name;

    private Trace(String name) {
        this.name = name;
    }

    public static Trace getInstance(Class<?> owner) {
        return new Trace(owner.getName());
    }

    public void log(TraceLevel level, Object source, String message, Throwable t) {
        System.err.println(level + " " + name + ": " + message + (t == null ? "" : ": " + t));
    }
}
