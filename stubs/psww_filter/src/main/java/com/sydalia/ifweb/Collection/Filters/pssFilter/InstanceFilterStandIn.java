package com.sydalia.ifweb.Collection.Filters.pssFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Plain stand-in (stubs/) for an instance's real filter in psww_filter.jar: it passes each request
 * on, after a response header "X-" + its class name that shows the PssI3Root, PssInstanceID and
 * PssInstanceName it was given.
 */
public abstract class InstanceFilterStandIn implements Filter {

    private String seen;

    public void init(FilterConfig config) throws ServletException {
        seen = "PssI3Root=" + config.getInitParameter("PssI3Root")
                + "; PssInstanceID=" + config.getInitParameter("PssInstanceID")
                + "; PssInstanceName=" + config.getInitParameter("PssInstanceName");
        config.getServletContext().log(getClass().getName() + " init: " + seen);
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (res instanceof HttpServletResponse) {
            ((HttpServletResponse) res).addHeader("X-" + getClass().getSimpleName(), seen);
        }
        chain.doFilter(req, res);
    }

    public void destroy() {
        seen = null;
    }
}
