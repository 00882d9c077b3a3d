package com.syvitia.imageshow.progress;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Progress of one image load, on the main thread: percent 0-100, isDone once it ended, with the
 * exception when it failed. position is the caller's index of the image (setPosition).
 */
public interface OnGlideImageViewListener {

    void onProgress(int position, int percent, boolean isDone, GlideException exception);
}
