package com.syvitia.util;

/**
 * Root folder under which the app saves the user's images.
 */
public class AppPathUtil {

    public static String getSaveRoot() {
        return StorageUtils.getRootPath();
    }
}
