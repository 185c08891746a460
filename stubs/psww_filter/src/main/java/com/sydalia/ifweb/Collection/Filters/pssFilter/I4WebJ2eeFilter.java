package com.sydalia.ifweb.Collection.Filters.pssFilter;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Plain stand-in (stubs/) for the instance's real filter of this name. init and destroy are
 * declared here, as the proxy filters look them up on this class.
 */
public class I4WebJ2eeFilter extends InstanceFilterStandIn {

    public void init(FilterConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
        super.destroy();
    }
}
