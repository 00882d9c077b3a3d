package com.syvitia.util;

import android.content.Context;

import java.io.File;

/**
 * Fixed places of the app.
 */
public class Constant {

    /**
     * The app's external cache folder (its internal cache where there is no external one); the
     * storage root before the app context is known.
     */
    public static String getCachePathFolder() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return StorageUtils.getRootPath();
        }
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return cache.getAbsolutePath();
    }
}
