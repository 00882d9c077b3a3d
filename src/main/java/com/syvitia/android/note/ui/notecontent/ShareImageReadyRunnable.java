package com.syvitia.android.note.ui.notecontent;

import android.graphics.Bitmap;
import android.view.View;

import com.syvitia.android.note.utils.ImageFileSaver;

import java.io.File;

/**
 * The composed image is ready: it is written to shareFile and then shared. If it cannot be
 * written the buttons work again and nothing else happens.
 */
final class ShareImageReadyRunnable implements Runnable {
    private final ShareImageCaptureTask task;
    private final Bitmap bitmap;

    ShareImageReadyRunnable(ShareImageCaptureTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        File file = ImageFileSaver.saveBitmapToShareFile(bitmap, task.activity, false);
        if (file == null) {
            task.activity.mProgressBar.setVisibility(View.GONE);
            task.activity.downButton.setEnabled(true);
            task.activity.shareButton.setEnabled(true);
            return;
        }
        task.activity.shareFile = file;
        ShareImageActivity.onImageShareReady(task.activity);
    }
}
