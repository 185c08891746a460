/*
 * Builds dynamic-proxy implementations of ServletContext, FilterConfig, HttpServletResponse and
 * FilterChain whose handlers read and write this object's plain fields. A test sets serverInfo,
 * contextPath, attributes or initParams before a filter runs, and afterwards inspects log, headers
 * and passedOn. The config hands out the one context instance built here. Unhandled methods return
 * null, or "filter" on the config.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * What a servlet container hands a filter: its config and context (server info, attributes, init
 * params; the log is kept), a response that keeps its headers and a chain that counts requests.
 */
class Container {

	final Map<String, String> initParams = new HashMap<String, String>();
	final Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Synchronized because the tests poll it while work a filter started may still be appending
	 * lines.
	 */
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Incremented by every chain call, whatever the method; request() in the tests compares it
	 * before and after.
	 */
	int passedOn;
	String serverInfo = "Apache Tomcat/9.0.1";
	String contextPath;

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, final InvocationHandler handler) {
		// Each proxy is loaded through Container's own class loader and implements only the one
		// interface.
		return (T) Proxy.newProxyInstance(Container.class.getClassLoader(), new Class[] {type}, handler);
	}

	final ServletContext context = proxy(ServletContext.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			String name = m.getName();
			if (name.equals("getServerInfo")) {
				return serverInfo;
			} else if (name.equals("getMajorVersion")) {
				// The context reports servlet API 3.1.
				return 3;
			} else if (name.equals("getMinorVersion")) {
				return 1;
			} else if (name.equals("getContextPath")) {
				return contextPath;
			} else if (name.equals("getAttribute")) {
				return attributes.get(a[0]);
			} else if (name.equals("log")) {
				// Both log forms land here; a second argument is appended after a space.
				log.add(String.valueOf(a[0]) + (a.length > 1 ? " " + a[1] : ""));
			}
			return null;
		}
	});

	final FilterConfig config = proxy(FilterConfig.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			String name = m.getName();
			if (name.equals("getServletContext")) {
				return context;
			} else if (name.equals("getInitParameter")) {
				return initParams.get(a[0]);
			} else if (name.equals("getInitParameterNames")) {
				return Collections.enumeration(initParams.keySet());
			}
			// Any other FilterConfig method, such as getFilterName, answers "filter".
			return "filter";
		}
	});

	final HttpServletResponse response = proxy(HttpServletResponse.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			if (m.getName().equals("addHeader")) {
				// Only addHeader is recorded, and a repeated header name keeps the last value.
				headers.put((String) a[0], (String) a[1]);
			}
			return null;
		}
	});

	final FilterChain chain = proxy(FilterChain.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			passedOn++;
			return null;
		}
	});

	boolean logHas(String text) {
		// Iterating a synchronizedList needs the list's own lock held.
		synchronized (log) {
			for (String line : log) {
				if (line.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}
}
