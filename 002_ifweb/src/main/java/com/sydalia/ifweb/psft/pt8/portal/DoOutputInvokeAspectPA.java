/*
 * Runs after an intercepted portal output call. It passes the second call-info entry to
 * PAServletExtension.wrapAddTitleFrame, together with a constants class looked up through the
 * first argument's class loader, and returns what that call gives back.
 */
package com.sydalia.ifweb.psft.pt8.portal;

import com.sydalia.ifweb.Collection.ps.ScriptGenerator;
import com.sydalia.ifweb.psft.PAServletExtension;
import com.sydalia.javaperf.aop.plugin.AbstractInvokeAspect;
import com.sydalia.javaperf.runtime.MetricsClassHandle;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import org.w3c.dom.Document;

public class DoOutputInvokeAspectPA extends AbstractInvokeAspect{
    /**
     * Called after the invoked method; adds the scripts to the document
     * passed as its second argument.
     */
   public Object postinvoke (
        MetricsClassHandle activeMetricsClassHandle,
        int activeMethod,
        Object[] invokeArgs,
        int invokeBytecodeOffset,
        int invokeQuantityInMethod,
        Object[] invokeCallInfo,
        Object invokeReturnValue) {

        if (ScriptGenerator.debug) System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: postinvoke DoOutputInvokeAspectPA");

        Class portalHTMLConstants  = null;

        try
        {
            // Any failure here leaves the constants class null, and wrapAddTitleFrame then adds no
            // scripts. Examples are an empty argument array, a null first argument, or a class
            // that cannot be found.
            ClassLoader cl = invokeArgs[0].getClass().getClassLoader(); // psc classloader
            portalHTMLConstants = cl.loadClass("psft.pt8.portal.PortalHTMLConstants");
        }
        catch(Exception e){}


        try{
           // On success, the return value is replaced by the call-info document itself, not by the
           // original return value. Any throwable, such as a failed cast, is printed, logged at
           // DEBUG, and the earlier value is kept.
           invokeReturnValue = PAServletExtension.wrapAddTitleFrame(portalHTMLConstants, invokeCallInfo[1], (Document)invokeReturnValue);
        }
        catch (Throwable t){
          System.out.println("(" + Thread.currentThread().hashCode() + ") I4Web: Exception in postinvoke DoOutputInvokeAspectPA:");
          t.printStackTrace(System.out);
          Trace.getInstance(this.getClass()).log(TraceLevel.DEBUG, this, "ignored", t);
        }
        return invokeReturnValue;
   }
}
