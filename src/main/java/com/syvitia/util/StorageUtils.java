package com.syvitia.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files: the shared storage root for files the user saves, and the app's
 * cache for downloaded images.
 */
public class StorageUtils {

    /** The root of the shared (external) storage, e.g. /storage/emulated/0. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The image cache folder: "image_cache" in the app's external cache (its internal cache where
     * there is no external one), made if missing. Before the app context is known it is
     * PlanPad/cache/image under the storage root.
     */
    public static String getImageCacheDir() {
        Context context = ContextUtil.getContext();
        File dir;
        if (context != null) {
            File cache = context.getExternalCacheDir();
            if (cache == null) {
                cache = context.getCacheDir();
            }
            dir = new File(cache, "image_cache");
        } else {
            dir = new File(getRootPath(), "PlanPad" + File.separator + "cache" + File.separator + "image");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
