package com.syvitia.util;

/**
 * Hashes a password (with its salt already appended) the same way the login does: MD5 hex.
 */
public class HashUtils {

    public static String hash(String text) {
        return Md5Util.md5(text);
    }
}
