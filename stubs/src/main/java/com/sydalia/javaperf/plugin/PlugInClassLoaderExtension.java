package com.sydalia.javaperf.plugin;

/**
 * Plain stand-in (stubs/) for the Java agent's class loader extension.
 */
public interface PlugInClassLoaderExtension {
    ClassLoader getClassLoader();
}
