package com.pritefen.utils;

import cn.hutool.crypto.SecureUtil;

/**
 * Message digests.
 */
public class DigestUtils {

    /**
     * MD5 of the UTF-8 text as lower-case hex.
     */
    public static String getMD5String(String text) {
        return SecureUtil.md5(text);
    }
}
