package com.syvitia.imageshow;

import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The request options ImageShow loads with. Each call builds a new, mutable RequestOptions, so a
 * caller may change the one it got without touching anyone else's.
 */
public class RequestOptionsUtils {

    /** Light grey shown while an image loads and when it fails. */
    private static final int DEFAULT_ICON_COLOR = 0xFFEEEEEE;

    /**
     * Memory and disk cache, with the default placeholder and error image.
     */
    public static RequestOptions getRequestOptionsByCache() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(new ColorDrawable(DEFAULT_ICON_COLOR))
                .error(new ColorDrawable(DEFAULT_ICON_COLOR));
    }

    /**
     * Memory and disk cache, without placeholder or error image.
     */
    public static RequestOptions getRequestOptionsNoDefaultIcon() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    /**
     * Neither memory nor disk cache, with the default placeholder and error image.
     */
    public static RequestOptions getRequestOptionsByNoCache() {
        return new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(new ColorDrawable(DEFAULT_ICON_COLOR))
                .error(new ColorDrawable(DEFAULT_ICON_COLOR));
    }

    /**
     * For viewing an image full size: full-quality decode, the source kept on disk when cache is
     * true, nothing cached on disk otherwise; no placeholder.
     */
    public static RequestOptions getRequestOptionsByBrowse(boolean cache) {
        return new RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(cache ? DiskCacheStrategy.DATA : DiskCacheStrategy.NONE)
                .error(new ColorDrawable(DEFAULT_ICON_COLOR));
    }
}
