package com.syvitia.android.note.ui.notecontent;

import android.view.View;

/**
 * The image could not be made: the progress bar goes away and both buttons work again.
 */
final class ShareFailedRunnable implements Runnable {
    private final ShareImageCaptureTask task;

    ShareFailedRunnable(ShareImageCaptureTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.activity.mProgressBar.setVisibility(View.GONE);
        task.activity.downButton.setEnabled(true);
        task.activity.shareButton.setEnabled(true);
    }
}
