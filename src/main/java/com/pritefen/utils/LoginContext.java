/*
 * Keeps the logged-in user in a thread-local slot that the setter fills and the getters read, so
 * getUserId and getUserName give null when nothing was set.
 */
package com.pritefen.utils;

import com.pritefen.bo.LoginCacheUserBO;

/**
 * The logged-in user of the current thread, set at login.
 */
public class LoginContext {

    /**
     * Not inheritable: each thread, including newly started ones, starts with null until its own
     * set call.
     */
    private static final ThreadLocal<LoginCacheUserBO> LOGIN_USER = new ThreadLocal<>();

    public static void setLoginCacheUserBO(LoginCacheUserBO loginCacheUserBO) {
        LOGIN_USER.set(loginCacheUserBO);
    }

    public static LoginCacheUserBO getLoginCacheUserBO() {
        return LOGIN_USER.get();
    }

    public static Long getUserId() {
        LoginCacheUserBO user = LOGIN_USER.get();
        return user == null ? null : user.getId();
    }

    public static Long getCurrentUserId() {
        return getUserId();
    }

    public static String getUserName() {
        LoginCacheUserBO user = LOGIN_USER.get();
        return user == null ? null : user.getName();
    }
}
