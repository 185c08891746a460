/*
 * Binds the base proxy to the instrumentation filter class, with its own log prefix.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

public class ProxyInstrumentationFilter extends BaseProxyFilter {
    
    public ProxyInstrumentationFilter() {
        super("com.sydalia.ifweb.instrumentation.filters.J2eeInstrFilter", "[I4Web proxy instrFilter] ");
    }
}
