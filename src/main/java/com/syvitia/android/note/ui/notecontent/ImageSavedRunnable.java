package com.syvitia.android.note.ui.notecontent;

/**
 * Posted to the UI thread once shareFile holds the image to save.
 */
final class ImageSavedRunnable implements Runnable {
    private final ShareImageActivity activity;

    ImageSavedRunnable(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShareImageActivity.onImageSaved(activity);
    }
}
