/*
 * Remote proxy filter whose no-argument constructor fixes the instrumentation filter class and log
 * prefix.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

public class RemoteProxyInstrumentationFilter extends RemoteProxyFilter
{
	public RemoteProxyInstrumentationFilter() {
		super("com.sydalia.ifweb.instrumentation.filters.J2eeInstrFilter","[I4Web Remote instrFilter]");
	}
}
