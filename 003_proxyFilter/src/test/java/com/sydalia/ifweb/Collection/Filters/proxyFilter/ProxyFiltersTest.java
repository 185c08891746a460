/*
 * Tests the proxy filters through Container. Each test builds a temporary i3 root, copies the
 * built psww_filter.jar into an instance's lib folder or writes shell scripts the filters run, and
 * then calls init and doFilter as a container would. Once loaded, the real filter adds an X-
 * header holding the values it received, so request() shows which filter answered and whether the
 * chain still ran. @Before replaces InstanceInstaller's private static me with a fresh instance so
 * install state does not carry between tests. @After clears the system properties the tests set.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The proxy filters as a container calls them, over an i3 root of the test's own with the
 * instance's (stand-in) real filters in psww_filter.jar.
 */
public class ProxyFiltersTest {

	/**
	 * The jar is resolved one folder above shipped.products; instanceJar and the install scripts
	 * both copy it.
	 */
	private static final File REAL_FILTER_JAR = new File(System.getProperty("shipped.products"), "../stubs/psww_filter/target/psww_filter.jar");
	/**
	 * Header names the two real filters add; a null value means the proxy passed the request on
	 * without one.
	 */
	private static final String PSS = "X-I4WebJ2eeFilter";
	private static final String INSTR = "X-J2eeInstrFilter";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private Container container = new Container();

	@Before
	public void newInstallerAndRoot() throws Exception {
		// The constructor is private, so reflection builds the new instance that is put into the
		// static me.
		Constructor<InstanceInstaller> ctor = InstanceInstaller.class.getDeclaredConstructor();
		ctor.setAccessible(true);
		Field me = InstanceInstaller.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, ctor.newInstance());
		root = tmp.getRoot();
	}

	@After
	public void clearProperties() {
		for (String name : new String[] {"PssI3Root", "PssInstanceID", "jvm.name", "PRECISE_SSL_APPLICATION", "websphere.server.fullname", "was.repository.root"}) {
			System.clearProperty(name);
		}
	}

	private void instanceJar(String instance) throws Exception {
		// Constants.instanceLibDir gives an instance's lib path relative to the root.
		File lib = new File(root, Constants.instanceLibDir(instance));
		lib.mkdirs();
		Files.copy(REAL_FILTER_JAR.toPath(), new File(lib, "psww_filter.jar").toPath());
	}

	private File script(String name, String body) throws Exception {
		File f = new File(root, "products/www/install/" + name);
		f.getParentFile().mkdirs();
		// The shebang line and the executable bit let the script be run directly.
		Files.write(f.toPath(), ("#!/bin/sh\n" + body).getBytes());
		assertTrue(f.setExecutable(true));
		return f;
	}

	private String request(Filter filter, String header) throws Exception {
		// Headers are cleared per call, so the return shows only what this request added.
		container.headers.clear();
		int passed = container.passedOn;
		filter.doFilter(null, container.response, container.chain);
		// Every request must reach the chain exactly once, whether a real filter answered or not.
		assertEquals("the request goes on", passed + 1, container.passedOn);
		return container.headers.get(header);
	}

	/**
	 * Polls up to 100 times at 100 ms apart, about ten seconds, because init returns before the
	 * real filter is ready; null means none answered in time.
	 */
	private String awaitRealFilter(Filter filter, String header) throws Exception {
		for (int i = 0; i < 100; i++) {
			String seen = request(filter, header);
			if (seen != null) {
				return seen;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void withAnInstanceIdTheRealFiltersGetEachRequest() throws Exception {
		instanceJar("7");
		container.initParams.put("PssI3Root", root.getPath());
		container.initParams.put("PssInstanceID", "7");
		Filter pss = new ProxyServerSideFilter();
		Filter instr = new ProxyInstrumentationFilter();
		pss.init(container.config);
		instr.init(container.config);
		// The header echoes the three values passed on; PssInstanceName is unset, so it shows
		// null.
		assertEquals("PssI3Root=" + root.getPath() + "; PssInstanceID=7; PssInstanceName=null", request(pss, PSS));
		assertTrue(request(instr, INSTR).contains("PssInstanceID=7"));
		pss.destroy();
		// destroy writes a line with the pssFilter prefix to the context log.
		assertTrue(container.logHas("[I4Web proxy pssFilter] ] destroy"));
	}

	@Test
	public void systemPropertiesWinOverInitParams() throws Exception {
		instanceJar("3");
		// The system properties win for the proxy's own lookup, as the log shows, yet the real
		// filter's header still reports the container's init param 7.
		System.setProperty("PssI3Root", root.getPath());
		System.setProperty("PssInstanceID", "3");
		container.initParams.put("PssI3Root", "/nowhere");
		container.initParams.put("PssInstanceID", "7");
		Filter pss = new ProxyServerSideFilter();
		pss.init(container.config);
		assertTrue(container.logHas("took the PssInstanceID from the sysProperty: 3"));
		assertTrue(request(pss, PSS).endsWith("PssInstanceID=7; PssInstanceName=null"));
	}

	@Test
	public void withoutAnInstanceIdTheClusterInstallRunsThenTheRealFilterLoads() throws Exception {
		// The script records its arguments one per line, lays out instance 5's lib with the jar
		// and prints 5; the header then reports PssInstanceID=5.
		script("psww_cluster_install.sh", "printf '%s\\n' \"$@\" > args.txt\n"
				+ "mkdir -p products/www/instances/5/lib && cp " + REAL_FILTER_JAR.getCanonicalPath() + " products/www/instances/5/lib/\necho 5\n");
		System.setProperty("was.repository.root", root.getPath());
		// The backslash-separated full name gives node1_server 1, the Server entry looked up in
		// plugin-cfg.xml for ports.
		System.setProperty("websphere.server.fullname", "cell1\\node1\\server 1");
		container.serverInfo = "IBM WebSphere Application Server/8.5";
		container.contextPath = "/shop";
		ServerInfoAndRulesTest.write(root, "cells/plugin-cfg.xml", "<Config><Server Name=\"node1_server 1\">"
				+ "<Transport Port=\"9080\" Protocol=\"http\"/><Transport Port=\"9443\" Protocol=\"https\"/></Server></Config>");
		container.initParams.put("PssI3Root", root.getPath());
		container.initParams.put("PssClusterName", "c1");
		Filter pss = new ProxyServerSideFilter();
		pss.init(container.config);
		assertTrue(awaitRealFilter(pss, PSS).contains("PssInstanceID=5"));
		// The script's arguments are the cluster name, the jvm id, the ports joined by "||" with
		// their ssl flag and ip=ALL, and the context path.
		assertEquals("c1\nnode1_server 1\nport=9080;ssl=false;ip=ALL||port=9443;ssl=true;ip=ALL\n/shop\n", read(new File(root, "args.txt")));

		Filter instr = new ProxyInstrumentationFilter();
		// A second filter started afterwards gets the instance 5 real filter on its first request,
		// with no polling.
		instr.init(container.config);
		assertTrue(request(instr, INSTR).contains("PssInstanceID=5"));
	}

	@Test
	public void aClusterInstallThatPrintsErrorLeavesAPassThrough() throws Exception {
		// A script that prints Error makes the install end as failed.
		script("psww_cluster_install.sh", "echo Error\n");
		container.initParams.put("PssI3Root", root.getPath());
		container.initParams.put("PssClusterName", "c1");
		Filter pss = new ProxyServerSideFilter();
		pss.init(container.config);
		// Waits up to ten seconds for the end of the install to be logged.
		for (int i = 0; i < 100 && !container.logHas("installation finished"); i++) {
			Thread.sleep(100);
		}
		assertTrue(container.log.toString(), container.logHas("installation finished with error, check web.clusterInstall.trc"));
		// After the failed install the filter passes requests on: no header, though the chain
		// still runs.
		assertNull(request(pss, PSS));
	}

	@Test
	public void remoteInstallsTheInstanceOnceAndLoadsTheRealFilter() throws Exception {
		// The install script saves its standard input, adds a line to runs.txt per run and lays
		// out instance inst1 with the jar.
		script("psww_install_web.sh", "cat > stdin.txt\necho run >> runs.txt\n"
				+ "mkdir -p products/www/instances/inst1/etc products/www/instances/inst1/lib && cp "
				+ REAL_FILTER_JAR.getCanonicalPath() + " products/www/instances/inst1/lib/\n");
		container.initParams.put("PssI3Root", root.getPath());
		container.initParams.put("PssInstanceName", "inst1");
		Filter pss = new RemoteProxyServerSideFilter();
		pss.init(container.config);
		// The remote filter is ready right after init, with an instance name given and no id.
		assertEquals("PssI3Root=" + root.getPath() + "; PssInstanceID=null; PssInstanceName=inst1", request(pss, PSS));

		List<String> stdin = Arrays.asList(read(new File(root, "stdin.txt")).split("\n"));
		// The lines sent include the root, instance name, server type and version from Tomcat's
		// serverInfo, app type and doc root; their order is not checked.
		assertTrue(stdin.toString(), stdin.containsAll(Arrays.asList("i3root " + root.getPath(), "instance-name inst1",
				"server-type Tomcat", "server-version 9.0.1", "app-type Web", "doc-root " + root.getPath() + "/products/www/instances/inst1")));
		// application.txt under var/ww/<instance> gets Default when no application is named.
		assertEquals("Default\n", read(new File(root, "var/ww/inst1/application.txt")));
		String cfg = read(new File(root, "products/www/instances/inst1/etc/ww_filter.cfg"));
		// The install also writes ww_filter.cfg with a [general] section and creates
		// pss_restart.stat.
		assertTrue(cfg, cfg.startsWith("[general]\nserverType=Tomcat\n") && cfg.contains("\nPssInstanceName=inst1\n"));
		assertTrue(new File(root, "products/www/instances/inst1/etc/pss_restart.stat").exists());

		Filter instr = new RemoteProxyInstrumentationFilter();
		instr.init(container.config);
		assertTrue(request(instr, INSTR).contains("PssInstanceName=inst1"));
		// The second remote filter did not rerun the install: runs.txt holds one line.
		assertEquals("run\n", read(new File(root, "runs.txt")));
	}

	@Test
	public void remoteTakesTheJvmNameAndApplicationFromSystemProperties() throws Exception {
		script("psww_install_web.sh", "cat > /dev/null\nmkdir -p products/www/instances/sys1/etc\n");
		// jvm.name overrides the init-param instance name and PRECISE_SSL_APPLICATION the
		// application, so files go under sys1 and none under inst1.
		System.setProperty("jvm.name", "sys1");
		System.setProperty("PRECISE_SSL_APPLICATION", "Shop");
		container.initParams.put("PssI3Root", root.getPath());
		container.initParams.put("PssInstanceName", "inst1");
		new RemoteProxyServerSideFilter().init(container.config);
		assertEquals("Shop\n", read(new File(root, "var/ww/sys1/application.txt")));
		assertFalse(new File(root, "var/ww/inst1").exists());
	}

	@Test
	public void withoutAnI3RootTheFiltersPassRequestsOn() throws Exception {
		// With no PssI3Root anywhere, both a local and a remote filter log that they are disabled,
		// and requests still reach the chain.
		Filter[] filters = {new ProxyServerSideFilter(), new RemoteProxyInstrumentationFilter()};
		for (Filter filter : filters) {
			filter.init(container.config);
			assertNull(request(filter, PSS));
			assertNull(request(filter, INSTR));
		}
		assertTrue(container.logHas("i3 root is null, filter will be disabled."));
	}
}
