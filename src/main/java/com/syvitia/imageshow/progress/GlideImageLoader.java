/*
 * Runs one Glide request, either into an ImageView or as a download into the cache, and reports
 * its download progress. Before the request starts, watch registers a ProgressManager listener
 * keyed by the url, shows the ring at zero and turns byte counts into percents. Glide's
 * RequestListener then calls finish on success or failure, which unregisters the url and reports a
 * final done event. Progress and completion updates reach the ring and OnGlideImageViewListener
 * through one Handler posting to the main thread.
 */
package com.syvitia.imageshow.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads (or downloads) one network image while following its download progress: the progress
 * ring (if any) shows it and the listener hears it, on the main thread.
 */
public class GlideImageLoader {

    private final Context mContext;
    private final ImageView mImageView;
    private final CircularProgressBar mProgressBar;
    /**
     * Moves progress and completion updates from loading threads to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnGlideImageViewListener mListener;
    /**
     * Handed back unchanged to the listener so the caller can tell which image an event belongs
     * to.
     */
    private int mPosition;
    /**
     * Url of the latest load or download; finish unregisters the progress listener under this key.
     */
    private String mUrl;
    /**
     * Last percent reported, -1 before any; it filters out repeated percents and is the value
     * reported on failure.
     */
    private int mLastPercent = -1;

    private GlideImageLoader(Context context, ImageView imageView, CircularProgressBar progressBar) {
        mContext = context;
        mImageView = imageView;
        mProgressBar = progressBar;
    }

    public static GlideImageLoader create(Context context, ImageView imageView, CircularProgressBar progressBar) {
        return new GlideImageLoader(context, imageView, progressBar);
    }

    public static GlideImageLoader create(Context context) {
        // Without a view or ring; load hands mImageView to into, so this form suits download.
        return new GlideImageLoader(context, null, null);
    }

    public GlideImageLoader setPosition(int position) {
        mPosition = position;
        return this;
    }

    public GlideImageLoader setOnGlideImageViewListener(OnGlideImageViewListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Shows url in the image view, with thumbUrl (if given) while it loads.
     */
    public GlideImageLoader load(String url, RequestOptions options, String thumbUrl) {
        // Registered before into() starts the request, so the first response bytes are already
        // counted.
        watch(url);
        RequestBuilder<Drawable> builder = Glide.with(mContext).load(url).apply(options);
        if (!TextUtils.isEmpty(thumbUrl)) {
            // The thumbnail request uses the same options, but its bytes are not tracked because
            // only url is watched.
            builder = builder.thumbnail(Glide.with(mContext).load(thumbUrl).apply(options));
        }
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                finish(e);
                // Returning false lets Glide go on to set the error drawable or the image on the
                // target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                finish(null);
                return false;
            }
        }).into(mImageView);
        return this;
    }

    /**
     * Downloads url into the cache, without a view.
     */
    public GlideImageLoader download(String url, RequestOptions options) {
        watch(url);
        // submit starts the download without a view; the returned future is not kept, so
        // completion is known only through this listener.
        Glide.with(mContext).download(url).apply(options).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                finish(e);
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                finish(null);
                return false;
            }
        }).submit();
        return this;
    }

    private void watch(String url) {
        mUrl = url;
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        ProgressManager.addListener(url, new ProgressManager.OnProgressListener() {
            @Override
            public void onProgress(String imageUrl, long bytesRead, long totalBytes) {
                // An unknown length (-1) or an empty body gives no percent, so the ring stays
                // where it was.
                if (totalBytes <= 0) {
                    return;
                }
                // The long product keeps large sizes from overflowing before the division.
                // Example: 30,000 of 120,000 bytes gives 25.
                final int percent = (int) (bytesRead * 100 / totalBytes);
                // Drops repeats, so at most one main-thread post is made for each percent step.
                if (percent == mLastPercent) {
                    return;
                }
                mLastPercent = percent;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressBar != null) {
                            mProgressBar.setProgress(percent);
                        }
                        if (mListener != null) {
                            mListener.onProgress(mPosition, percent, false, null);
                        }
                    }
                });
            }
        });
    }

    private void finish(final GlideException e) {
        // Unregisters right away on the calling thread, so later reads of the same url are not
        // counted for this load.
        ProgressManager.removeListener(mUrl);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    // On success the final percent is 100; on failure it is the last percent
                    // reached, or 0 if none arrived.
                    mListener.onProgress(mPosition, e == null ? 100 : Math.max(mLastPercent, 0), true, e);
                }
            }
        });
    }
}
