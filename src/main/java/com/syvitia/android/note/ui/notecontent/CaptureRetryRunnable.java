/*
 * Posted after composing the share image ran out of memory. It puts the screen back to idle
 * (progress bar gone, both buttons enabled) and then asks the user about retrying.
 */
package com.syvitia.android.note.ui.notecontent;

import android.view.View;

/**
 * Memory ran short: the user is asked whether to try again.
 */
final class CaptureRetryRunnable implements Runnable {
    private final ShareImageCaptureTask task;
    /**
     * Tells the memory dialog which of the two actions failed; it is passed on as it stands.
     */
    private final boolean isDownload;

    CaptureRetryRunnable(ShareImageCaptureTask task, boolean isDownload) {
        this.task = task;
        this.isDownload = isDownload;
    }

    @Override
    public final void run() {
        task.activity.mProgressBar.setVisibility(View.GONE);
        task.activity.downButton.setEnabled(true);
        task.activity.shareButton.setEnabled(true);
        ShareImageActivity.showMemoryDialog(task.activity, isDownload);
    }
}
