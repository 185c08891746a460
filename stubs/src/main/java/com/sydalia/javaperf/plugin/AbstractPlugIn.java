package com.sydalia.javaperf.plugin;

/**
 * Plain stand-in (stubs/) for the Java agent's plug-in base: the agent starts a plug-in by giving
 * it its context and calling initialize().
 */
public abstract class AbstractPlugIn {

    private PlugInContext plugInContext;

    public final void start(PlugInContext context) throws Exception {
        plugInContext = context;
        initialize();
    }

    protected PlugInContext getPlugInContext() {
        return plugInContext;
    }

    protected abstract void initialize() throws Exception;
}
