/*
 * Contract for an image cache keyed by URL, which can remove, fetch or preload files and report
 * the outcome of a load.
 */
package com.syvitia.note.core.listener;

import android.content.Context;

import java.io.File;

/**
 * The image cache the core uses, supplied by the app.
 */
public interface IImageCacheProxy {

    void remove(Context context, String url);

    File get(Context context, String url);

    void preLoadToCache(Context context, String url);

    void preLoadToCache(Context context, String url, OnLoadListener listener);

    interface OnLoadListener {
        void onDownComplete(boolean success, File file, String errMsg, boolean isFirstResource);
    }
}
