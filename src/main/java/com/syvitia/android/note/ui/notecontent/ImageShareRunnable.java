package com.syvitia.android.note.ui.notecontent;

/**
 * Posted to the UI thread once shareFile holds the image to share.
 */
final class ImageShareRunnable implements Runnable {
    private final ShareImageActivity activity;

    ImageShareRunnable(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShareImageActivity.onImageShareReady(activity);
    }
}
