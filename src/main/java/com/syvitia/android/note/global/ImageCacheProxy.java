/*
 * Serves the core's image-cache interface by delegating to the ImageShow loader and a background
 * removal task, turning Glide load callbacks into the interface's completion listener.
 */
package com.syvitia.android.note.global;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import bolts.Task;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.app.framework.util.image.ImageCacheRemoveTask;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.listener.IImageCacheProxy;

import java.io.File;

public class ImageCacheProxy implements IImageCacheProxy {

    /**
     * Blank URLs are ignored; otherwise removal runs on a Bolts background thread and the caller
     * does not wait for it.
     */
    @Override
    public void remove(Context context, String url) {
        if(TextUtils.isEmpty(url)) return;
        Task.callInBackground(new ImageCacheRemoveTask(null, context, url));
    }

    @Override
    public File get(Context context, String url) {
        // Returns null for a blank URL without touching the image loader.
        if(TextUtils.isEmpty(url))
            return null;
        return ImageShow.getInstance().getFile(context, url);
    }

    @Override
    public void preLoadToCache(Context context, String url) {
        ImageShow.getInstance().downloadImage(context, url);
    }

    /**
     * Both callbacks forward to the listener and return false, which tells Glide the event was not
     * consumed so its normal target handling still runs.
     */
    @Override
    public void preLoadToCache(Context context, String url, OnLoadListener listener) {
        ImageShow.getInstance().downloadImageByFile(context, url, new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // On failure the listener gets success false, no file, and the exception message
                // when one exists.
                listener.onDownComplete(false, null, e != null ? e.getMessage() : null, isFirstResource);
                return false;
            }

            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                listener.onDownComplete(true, file, null, isFirstResource);
                return false;
            }
        });
    }
}
