package com.syvitia.app.framework.util.image;

import android.content.Context;

import com.syvitia.imageshow.ImageShow;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Removes one URL's image from the image disk cache; run it on a background thread. Its result
 * (and the listener, if any) tell whether a cached file was removed.
 */
public class ImageCacheRemoveTask implements Callable<Boolean> {

    public interface OnRemovedListener {
        void onRemoved(String url, boolean removed);
    }

    private final OnRemovedListener mListener;
    private final Context mContext;
    private final String mUrl;

    public ImageCacheRemoveTask(OnRemovedListener listener, Context context, String url) {
        mListener = listener;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUrl = url;
    }

    @Override
    public Boolean call() {
        File file = ImageShow.checkExist(mContext, mUrl);
        boolean removed = file != null && file.delete();
        if (mListener != null) {
            mListener.onRemoved(mUrl, removed);
        }
        return removed;
    }
}
