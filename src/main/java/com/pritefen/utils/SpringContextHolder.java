package com.pritefen.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Spring-held state of the current thread.
 */
public class SpringContextHolder {

    /**
     * The current HTTP request, or null outside a request.
     */
    public static HttpServletRequest currentReq() {
        return HttpKit.getRequest();
    }
}
