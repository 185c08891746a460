/*
 * Wraps a container FilterConfig so a filter sees extra init params from a Map next to the
 * container's own. Name and servlet context pass straight through. getInitParameter picks the
 * winning source by the flag fixed at construction.
 */
package com.sydalia.ifweb.Collection.Filters.proxyFilter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * The container's filter config plus init params that the proxy filter adds itself. By default
 * the container's params win; with internalParamsFirst the internal ones do.
 */
public class ProxyFilterConfig implements FilterConfig {

    private final FilterConfig config;
    /**
     * A raw Map read with String casts, so a non-String value throws ClassCastException when its
     * key is looked up.
     */
    private final Map internalParams;
    private final boolean internalParamsFirst;

    public ProxyFilterConfig(FilterConfig config, Map internalParams) {
        this(config, internalParams, false);
    }

    public ProxyFilterConfig(FilterConfig config, Map internalParams, boolean internalParamsFirst) {
        this.config = config;
        this.internalParams = internalParams;
        this.internalParamsFirst = internalParamsFirst;
    }

    public String getFilterName() {
        return config.getFilterName();
    }

    public ServletContext getServletContext() {
        return config.getServletContext();
    }

    public String getInitParameter(String name) {
        String internal = (String) internalParams.get(name);
        // For example, with container b=container and internal b=internal, b gives internal with
        // the flag and container without it; a key only the Map holds falls back to the Map either
        // way.
        if (internalParamsFirst && internal != null) {
            return internal;
        }
        String value = config.getInitParameter(name);
        return value != null ? value : internal;
    }

    public Enumeration getInitParameterNames() {
        // A LinkedHashSet keeps the container's names first and in order, and a name in both
        // sources counts once.
        Set names = new LinkedHashSet(Collections.list(config.getInitParameterNames()));
        names.addAll(internalParams.keySet());
        return Collections.enumeration(names);
    }
}
