package com.syvitia.common;

import com.syvitia.util.Md5Util;

/**
 * Digests used to sign requests.
 */
public class EncryptUtils {

    /** MD5 of text as lower-case hex, see {@link Md5Util#md5(String)}. */
    public static String md5(String text) {
        return Md5Util.md5(text);
    }
}
