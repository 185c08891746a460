package com.sydalia.javaperf.example;

import com.sydalia.javaperf.aop.plugin.AOPPlugIn;
import com.sydalia.javaperf.aop.plugin.AbstractInvokeAspect;
import com.sydalia.javaperf.plugin.AbstractPlugIn;
import com.sydalia.javaperf.plugin.PlugInClassLoader;
import com.sydalia.javaperf.plugin.PlugInContext;
import com.sydalia.javaperf.runtime.MetricsClassHandle;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Stand-in example (stubs/) of the Java agent's part: loads and starts a plug-in, then calls its
 * registered aspects as the agent does after PeopleSoft's methods, and prints what they return.
 * Arguments: the plug-in class, an HTML page, a portal XHTML document.
 */
public class AgentExample {

    private static final String PAGE_ASPECT = "com.sydalia.ifweb.psft.pt8.psc.DoOutputInvokeAspect";
    private static final String PORTAL_ASPECT = "com.sydalia.ifweb.psft.pt8.portal.DoOutputInvokeAspectPA";

    public static void main(String[] args) throws Exception {
        AbstractPlugIn plugIn = (AbstractPlugIn) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        plugIn.start(new PlugInContext(new PlugInClassLoader(AgentExample.class.getClassLoader())));
        AOPPlugIn aop = AOPPlugIn.getAOPPlugIn();
        System.out.println("Registered: " + PAGE_ASPECT + "=" + (aop.getInvokeAspect(PAGE_ASPECT) != null)
                + ", " + PORTAL_ASPECT + "=" + (aop.getInvokeAspect(PORTAL_ASPECT) != null));

        byte[] page = Files.readAllBytes(new File(args[1]).toPath());
        Object result = call(aop.getInvokeAspect(PAGE_ASPECT), new Object[0], new Object[] {null}, page);
        System.out.println("--- page ---");
        System.out.println(new String((byte[]) result));

        Document portal = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[2]));
        // The first argument's class loader is the one that finds PortalHTMLConstants.
        result = call(aop.getInvokeAspect(PORTAL_ASPECT), new Object[] {new AgentExample()}, new Object[] {null, portal}, portal);
        System.out.println("--- portal ---");
        Transformer out = TransformerFactory.newInstance().newTransformer();
        out.setOutputProperty(OutputKeys.METHOD, "xml");
        out.transform(new DOMSource((Document) result), new StreamResult(System.out));
        System.out.println();
    }

    private static Object call(AbstractInvokeAspect aspect, Object[] invokeArgs, Object[] invokeCallInfo, Object returnValue) {
        return aspect.postinvoke(new MetricsClassHandle(), 0, invokeArgs, 0, 1, invokeCallInfo, returnValue);
    }
}
