package com.sydalia.ifweb.instrumentation.filters;

import com.sydalia.ifweb.Collection.Filters.pssFilter.InstanceFilterStandIn;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Plain stand-in (stubs/) for the instance's real filter of this name. init and destroy are
 * declared here, as the proxy filters look them up on this class.
 */
public class J2eeInstrFilter extends InstanceFilterStandIn {

    public void init(FilterConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
        super.destroy();
    }
}
