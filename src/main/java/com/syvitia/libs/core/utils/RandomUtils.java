/*
 * Builds random strings by drawing each character on its own from a 62-symbol alphabet, using one
 * shared SecureRandom.
 */
package com.syvitia.libs.core.utils;

import java.security.SecureRandom;

/**
 * Random strings, e.g. request nonces.
 */
public class RandomUtils {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** length random characters out of [A-Za-z0-9]. */
    public static String getRandomString(int length) {
        // A length of 0 yields an empty string; a negative length makes this constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
