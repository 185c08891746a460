package com.sydalia.javaperf.plugin;

/**
 * Plain stand-in (stubs/) for what the Java agent hands a plug-in: its class loader.
 */
public class PlugInContext {

    private final PlugInClassLoader plugInClassLoader;

    public PlugInContext(PlugInClassLoader plugInClassLoader) {
        this.plugInClassLoader = plugInClassLoader;
    }

    public PlugInClassLoader getPlugInClassLoader() {
        return plugInClassLoader;
    }
}
