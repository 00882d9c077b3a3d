package com.syvitia.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Removes log files.
 */
public class LogCleaner {

    /** Deletes the file at path; true when no such file is left. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
