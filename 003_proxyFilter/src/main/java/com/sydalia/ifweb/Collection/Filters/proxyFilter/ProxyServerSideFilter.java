/*
 * Binds the base proxy to the server-side filter class, with its own log prefix.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

public class ProxyServerSideFilter extends BaseProxyFilter {
    
    public ProxyServerSideFilter(){
        super("com.sydalia.ifweb.Collection.Filters.pssFilter.I4WebJ2eeFilter", "[I4Web proxy pssFilter] ");
    }
}
