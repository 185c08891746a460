/*
 * Runs after an intercepted output call and replaces its byte-array return value with the result
 * of PSCServletExtension.wrapHTMLResponseBin. On any failure the original return value is left in
 * place.
 */
package com.sydalia.ifweb.psft.pt8.psc;

import com.sydalia.ifweb.Collection.ps.ScriptGenerator;
import com.sydalia.ifweb.psft.PSCServletExtension;
import com.sydalia.javaperf.aop.plugin.AbstractInvokeAspect;
import com.sydalia.javaperf.runtime.MetricsClassHandle;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * Defines an aspect that inserts the script into the HTML response
 * returned by the invoked method.
 */
public class DoOutputInvokeAspect extends AbstractInvokeAspect {

    public DoOutputInvokeAspect()
    {
        // This message prints on every construction, unlike the other messages here, which depend
        // on the debug flag.
        System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: DoOutputInvokeAspect ctor");
    }


   public Object postinvoke (
        MetricsClassHandle activeMetricsClassHandle,
        int activeMethod,
        Object[] invokeArgs,
        int invokeBytecodeOffset,
        int invokeQuantityInMethod,
        Object[] invokeCallInfo,
        Object invokeReturnValue) {

        if (ScriptGenerator.debug) System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: postinvoke DoOutputInvokeAspect start");

       try
       {
         // A return value that is not a byte array fails the cast and is returned unchanged
         // through the catch. A null value casts without error and comes back from the small-size
         // check.
         invokeReturnValue = PSCServletExtension.wrapHTMLResponseBin(invokeCallInfo[0], (byte[])invokeReturnValue);
       }
       catch (Throwable t){
         // Exceptions are printed only in debug mode, but they are always logged at DEBUG level.
         if (ScriptGenerator.debug) System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: postinvoke DoOutputInvokeAspect exception:");
         if (ScriptGenerator.debug) t.printStackTrace(System.out);
         Trace.getInstance(this.getClass()).log(TraceLevel.DEBUG, this, "ignored", t);
       }
       return invokeReturnValue;
   }
}
