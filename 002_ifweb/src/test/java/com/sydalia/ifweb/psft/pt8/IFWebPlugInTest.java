/*
 * Tests IFWebPlugIn end to end. start runs once per class with a PlugInContext over a fresh
 * PlugInClassLoader, after which the AOP plug-in's registry returns the page and portal aspects by
 * class name. call looks an aspect up there and invokes its postinvoke the way the agent does. The
 * tests then check what each aspect makes of a response: a page byte array is wrapped in two
 * script blocks, a portal DOM document gains script elements, and anything else passes through.
 */
package com.sydalia.ifweb.psft.pt8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sydalia.ifweb.psft.pt8.portal.DoOutputInvokeAspectPA;
import com.sydalia.ifweb.psft.pt8.psc.DoOutputInvokeAspect;
import com.sydalia.javaperf.aop.plugin.AOPPlugIn;
import com.sydalia.javaperf.aop.plugin.AbstractInvokeAspect;
import com.sydalia.javaperf.plugin.PlugInClassLoader;
import com.sydalia.javaperf.plugin.PlugInContext;
import com.sydalia.javaperf.runtime.MetricsClassHandle;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The plug-in started as the agent starts it, its aspects called as the agent calls them, with the
 * shipped pss.ini and templates (indepth.j2ee.server is set by the build).
 */
public class IFWebPlugInTest {

	private static final String PAGE = "com.sydalia.ifweb.psft.pt8.psc.DoOutputInvokeAspect";
	private static final String PORTAL = "com.sydalia.ifweb.psft.pt8.portal.DoOutputInvokeAspectPA";
	/**
	 * Static so the same loader built before start is the one the registration test queries.
	 */
	private static PlugInClassLoader loader = new PlugInClassLoader(null);

	@BeforeClass
	public static void startPlugIn() throws Exception {
		new IFWebPlugIn().start(new PlugInContext(loader));
	}

	private static Object call(String aspect, Object[] args, Object[] callInfo, Object returned) {
		AbstractInvokeAspect a = AOPPlugIn.getAOPPlugIn().getInvokeAspect(aspect);
		// The tests read postinvoke's return as the response after the aspect; returned is the
		// value the instrumented method produced.
		return a.postinvoke(new MetricsClassHandle(), 0, args, 0, 1, callInfo, returned);
	}

	@Test
	public void startRegistersBothAspectsAndTheSystemClassLoader() throws Exception {
		assertTrue(AOPPlugIn.getAOPPlugIn().getInvokeAspect(PAGE) instanceof DoOutputInvokeAspect);
		assertTrue(AOPPlugIn.getAOPPlugIn().getInvokeAspect(PORTAL) instanceof DoOutputInvokeAspectPA);
		// assertSame proves the loader hands back the very Class object the system class loader
		// holds.
		assertSame(IFWebPlugIn.class, loader.loadClass(IFWebPlugIn.class.getName()));
	}

	@Test
	public void pageIsWrappedBetweenTheTwoScripts() {
		String page = "<html><head><title>t</title></head><BODY>hi</BODY></html>";
		// callInfo holds a single null; the page goes in as bytes and comes back as new bytes.
		String out = new String((byte[]) call(PAGE, new Object[0], new Object[] {null}, page.getBytes()));
		// The leading block declares isFrameSet "false" and the AgentLocation from the shipped
		// pss.ini.
		assertTrue(out, out.startsWith("<script language=\"JavaScript\">\nvar isFrameSet = \"false\";var AgentLocation = \"/veritas_i4t_agents/\";\n"));
		// The original page sits unchanged between the two script blocks.
		assertTrue(out, out.contains("</script>\n" + page + "<script language=\"JavaScript\">\n"));
		assertTrue(out, out.endsWith("pssPageEnd(isFrameSet);\n</script>\n"));
	}

	@Test
	public void otherResponsesPassUnchanged() {
		// These cases come back as the very same array object: a page without a body tag, a
		// cut-off tag, and an array that starts with negative byte values before "<body".
		byte[][] unchanged = {
			"<html>no body here</html>".getBytes(),
			"<bod".getBytes(),
			{-48, -49, 17, -32, '<', 'b', 'o', 'd', 'y'},
		};
		for (byte[] bytes : unchanged) {
			assertSame(bytes, call(PAGE, new Object[0], new Object[] {null}, bytes));
		}
		// A return value that is not a byte array is passed on as it is.
		assertEquals("not bytes", call(PAGE, new Object[0], new Object[] {null}, "not bytes"));
	}

	private static Document portal() throws Exception {
		// A frameset page parsed into a DOM Document, as the portal aspect receives it in
		// callInfo's second slot.
		String xhtml = "<html><head><title>p</title></head><frameset><frame src=\"a\"/></frameset></html>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xhtml.getBytes()));
	}

	@Test
	public void portalGetsTheFrameScriptsInHeadAndHtml() throws Exception {
		Document doc = portal();
		// args[0] is the test object, whose class the application loader loaded; the aspect edits
		// the document in place and returns the same object.
		assertSame(doc, call(PORTAL, new Object[] {this}, new Object[] {null, doc}, doc));
		// The head's last child is an added script holding the frame form: isFrameSet is not
		// "false" and the shipped agent location appears.
		Node head = doc.getElementsByTagName("head").item(0).getLastChild();
		assertEquals("script", head.getNodeName());
		assertTrue(head.getTextContent(), head.getTextContent().startsWith("var isFrameSet = \""));
		assertTrue(head.getTextContent(), !head.getTextContent().contains("\"false\"") && head.getTextContent().contains("/veritas_i4t_agents/"));
		// The root html element ends with a script that calls pssPageEnd only when the page
		// defined it.
		Node html = doc.getDocumentElement().getLastChild();
		assertEquals("script", html.getNodeName());
		assertEquals("if (typeof(pssPageEnd) == \"function\") pssPageEnd(isFrameSet);", html.getTextContent());
	}

	@Test
	public void portalIsUnchangedWithoutPeopleSoftsConstants() throws Exception {
		Document doc = portal();
		String before = doc.getDocumentElement().getTextContent();
		// Child count and text are taken before the call, so any node the aspect added would show.
		int children = doc.getDocumentElement().getChildNodes().getLength();
		// A String as args[0] has a class from the bootstrap loader, and with that the aspect
		// leaves the document untouched.
		call(PORTAL, new Object[] {"loaded by the bootstrap loader"}, new Object[] {null, doc}, doc);
		assertEquals(children, doc.getDocumentElement().getChildNodes().getLength());
		assertEquals(before, doc.getDocumentElement().getTextContent());
		assertEquals(0, doc.getElementsByTagName("script").getLength());
	}
}
