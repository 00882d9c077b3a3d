package com.syvitia.util;

/**
 * Copies files; the work is done by {@link IoUtils#copyFile(String, String)}.
 */
public class FileCopyUtil {

    public static boolean copyFile(String srcPath, String dstPath) {
        return IoUtils.copyFile(srcPath, dstPath);
    }
}
