package com.syvitia.util;

/**
 * Root folder of the files the app saves for the user.
 */
public class PathUtil {

    public static String getExternalRootPath() {
        return StorageUtils.getRootPath();
    }
}
