/*
 * Tests WebServerInfo's detection for each container type, ProxyFilterConfig's precedence and
 * CmdRun. Each case sets Container.serverInfo and, where needed, system properties, context
 * attributes or WebSphere config files in a temporary root. It then builds a fresh WebServerInfo
 * through getWebserverInfo with a SimpleLogger, so each build reads the current setup. The
 * properties are cleared after each test because they are process-wide.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

public class ServerInfoAndRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Container container = new Container();

	@After
	public void clearProperties() {
		for (String name : new String[] {"weblogic.Name", "websphere.server.fullname", "was.repository.root"}) {
			System.clearProperty(name);
		}
	}

	private WebServerInfo info() throws Exception {
		// Called again after the setup changes, since a WebServerInfo reflects what was present
		// when it was built.
		return WebServerInfo.getWebserverInfo(container.config, SimpleLogger.getLogger(container.config, "test"));
	}

	private static String ports(WebServerInfo info) {
		StringBuilder sb = new StringBuilder();
		for (WebServerInfo.Port port : info.getListeningPorts()) {
			// Renders ports as "7001 7002s": each number, followed by s when it is SSL.
			sb.append(port.port).append(port.isSSL ? "s " : " ");
		}
		return sb.toString().trim();
	}

	@Test
	public void weblogicFromItsRuntimeMBeans() throws Exception {
		// weblogic.Name gives the jvm id, while ports and context root come from MBeans published
		// as a context attribute.
		System.setProperty("weblogic.Name", "AdminServer");
		container.serverInfo = "WebLogic Server 12.2.1.3.0";
		// The server MBean answers its type, listen port 7001 and an enabled SSL port 7002; every
		// other call gives null.
		final ServerRuntimeMBean server = Container.proxy(ServerRuntimeMBean.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				return name.equals("getType") ? "ServerRuntime" : name.equals("getListenPort") ? 7001
						: name.equals("getSSLListenPort") ? (Object) 7002 : name.equals("isSSLListenPortEnabled") ? (Object) true : null;
			}
		});
		// The web-app MBean returns the server as its parent and "/shop" for every other call,
		// which becomes the context root.
		container.attributes.put("weblogic.servlet.WebAppComponentRuntimeMBean", Container.proxy(WebAppComponentRuntimeMBean.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				return name.equals("getType") ? "WebAppComponentRuntime" : name.equals("getParent") ? server : "/shop";
			}
		}));
		WebServerInfo info = info();
		assertEquals("Weblogic", info.getServerType());
		assertEquals("AdminServer", info.getJvmId());
		assertEquals("7001 7002s", ports(info));
		assertEquals("/shop", info.getContextRoot());
	}

	/**
	 * Shared with ProxyFiltersTest for writing WebSphere config files under a root.
	 */
	static void write(File root, String path, String xml) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes());
	}

	@Test
	public void websphereFromPluginCfgElseServerIndex() throws Exception {
		File root = tmp.getRoot();
		System.setProperty("was.repository.root", root.getPath());
		// The full name cell1\node1\server1 picks cells/cell1/nodes/node1/serverindex.xml and
		// gives the jvm id node1_server1.
		System.setProperty("websphere.server.fullname", "cell1\\node1\\server1");
		container.serverInfo = "IBM WebSphere Application Server/8.5";
		// Only server1's WC_defaulthost and WC_defaulthost_secure endpoints count, so admin port
		// 9060 and server2's 9082 are left out.
		write(root, "cells/cell1/nodes/node1/serverindex.xml", "<serverindex>"
				+ "<serverEntries serverName=\"server2\"><specialEndpoints endPointName=\"WC_defaulthost\"><endPoint port=\"9082\"/></specialEndpoints></serverEntries>"
				+ "<serverEntries serverName=\"server1\">"
				+ "<specialEndpoints endPointName=\"WC_adminhost\"><endPoint port=\"9060\"/></specialEndpoints>"
				+ "<specialEndpoints endPointName=\"WC_defaulthost\"><endPoint port=\"9081\"/></specialEndpoints>"
				+ "<specialEndpoints endPointName=\"WC_defaulthost_secure\"><endPoint port=\"9444\"/></specialEndpoints>"
				+ "</serverEntries></serverindex>");
		WebServerInfo info = info();
		assertEquals("Websphere", info.getServerType());
		assertEquals("node1_server1", info.getJvmId());
		assertEquals("9081 9444s", ports(info));

		// Once cells/plugin-cfg.xml exists, the Server named node1_server1 supplies the ports
		// instead, http and https only, so iiop 7777 and node1_server2's 9090 are dropped.
		write(root, "cells/plugin-cfg.xml", "<Config><ServerCluster>"
				+ "<Server Name=\"node1_server2\"><Transport Port=\"9090\" Protocol=\"http\"/></Server>"
				+ "<Server Name=\"node1_server1\"><Transport Port=\"9080\" Protocol=\"http\"/><Transport Port=\"9443\" Protocol=\"https\"/>"
				+ "<Transport Port=\"7777\" Protocol=\"iiop\"/></Server></ServerCluster></Config>");
		assertEquals("9080 9443s", ports(info()));
	}

	@Test
	public void otherContainersByTheirServerInfo() throws Exception {
		// Each row holds serverInfo, the expected type and the expected version. As the Sun row
		// shows, the version stops before "(" and keeps the trailing space; an unknown container
		// becomes Other J2EE.
		String[][] types = {
			{"Apache Tomcat/9.0.1", "Tomcat", "9.0.1"},
			{"Sun Java System Application Server/9.1 (build b58g)", "Sun ONE", "9.1 "},
			{"GlassFish Server Open Source Edition/5.0", "GlassFish", "5.0"},
			{"jetty/9.4.58.v20250814", "Other J2EE", "9.4.58.v20250814"},
		};
		for (String[] type : types) {
			container.serverInfo = type[0];
			WebServerInfo info = info();
			assertEquals(type[0], type[1], info.getServerType());
			assertEquals(type[2], info.getServerVersion());
			// The jvm id ends with _type_version, and none of these types report ports.
			assertTrue(info.getJvmId().endsWith("_" + type[1] + "_" + type[2]));
			assertNull(info.getListeningPorts());
		}
	}

	@Test
	public void proxyFilterConfigPrecedence() {
		// Key a is only in the container, c only in the Map, and b in both.
		container.initParams.put("a", "container");
		container.initParams.put("b", "container");
		Map<String, String> internal = new HashMap<String, String>();
		internal.put("b", "internal");
		internal.put("c", "internal");
		ProxyFilterConfig containerFirst = new ProxyFilterConfig(container.config, internal);
		assertEquals("container", containerFirst.getInitParameter("b"));
		assertEquals("internal", containerFirst.getInitParameter("c"));
		ProxyFilterConfig internalFirst = new ProxyFilterConfig(container.config, internal, true);
		assertEquals("internal", internalFirst.getInitParameter("b"));
		assertEquals("container", internalFirst.getInitParameter("a"));
		// b is counted once, so there are three names.
		assertEquals(3, Collections.list(internalFirst.getInitParameterNames()).size());
		assertSame(container.context, internalFirst.getServletContext());
	}

	@Test(timeout = 60000)
	public void cmdRunSendsTheInputAndReturnsTheOutput() throws Exception {
		// The input is sent on stdin, and the returned output loses its final newline.
		assertEquals("a b\nc", CmdRun.runCommandLine("cat", tmp.getRoot().getPath(), "a b\nc\n"));
		// 100000 lines check that large input and output pass through whole; the timeout fails the
		// test if the run stalls.
		String lines = String.join("\n", Collections.nCopies(100000, "key value"));
		assertEquals(lines, CmdRun.runCommandLine("cat", tmp.getRoot().getPath(), lines + "\n"));
		// The second argument is the working directory, compared in canonical form as pwd prints
		// it.
		assertEquals(tmp.getRoot().getCanonicalPath(), CmdRun.runCommandLine("pwd", tmp.getRoot().getPath()));
	}
}
