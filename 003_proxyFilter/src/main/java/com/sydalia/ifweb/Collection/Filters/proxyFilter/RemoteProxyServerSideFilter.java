/*
 * Remote proxy filter whose no-argument constructor fixes the server-side filter class and prefix.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

public class RemoteProxyServerSideFilter extends RemoteProxyFilter
{
	public RemoteProxyServerSideFilter() {
		super("com.sydalia.ifweb.Collection.Filters.pssFilter.I4WebJ2eeFilter","[I4Web Remote pssFilter] ");
	}
}
