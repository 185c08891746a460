package com.sydalia.javaperf.aop.plugin;

import com.sydalia.javaperf.runtime.MetricsClassHandle;

/**
 * Plain stand-in (stubs/) for the Java agent's invoke aspect: called after an instrumented method,
 * it returns what the method is to return.
 */
public abstract class AbstractInvokeAspect {

    public Object postinvoke(MetricsClassHandle activeMetricsClassHandle, int activeMethod, Object[] invokeArgs,
            int invokeBytecodeOffset, int invokeQuantityInMethod, Object[] invokeCallInfo, Object invokeReturnValue) {
        return invokeReturnValue;
    }
}
