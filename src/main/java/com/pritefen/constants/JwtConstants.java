package com.pritefen.constants;

/**
 * Token lifetimes, in seconds.
 */
public class JwtConstants {

    /** staff token */
    public static final Long EXPIRATION = 24 * 3600L;

    /** GIS token */
    public static final Long GIS_EXPIRATION = 2 * 3600L;
}
