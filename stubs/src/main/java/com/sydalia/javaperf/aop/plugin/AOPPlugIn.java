package com.sydalia.javaperf.aop.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in (stubs/) for the Java agent's AOP plug-in: keeps the invoke aspects registered
 * under their names.
 */
public class AOPPlugIn {

    private static final AOPPlugIn AOP_PLUG_IN = new AOPPlugIn();

    private final Map<String, AbstractInvokeAspect> invokeAspects = new ConcurrentHashMap<String, AbstractInvokeAspect>();

    public static AOPPlugIn getAOPPlugIn() {
        return AOP_PLUG_IN;
    }

    public void registerInvokeAspect(String name, AbstractInvokeAspect aspect) {
        invokeAspects.put(name, aspect);
    }

    public AbstractInvokeAspect getInvokeAspect(String name) {
        return invokeAspects.get(name);
    }
}
