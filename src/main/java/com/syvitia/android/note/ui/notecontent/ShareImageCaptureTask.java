package com.syvitia.android.note.ui.notecontent;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import com.syvitia.android.note.utils.ShareBitmapHelper;

import java.util.concurrent.Callable;

final class ShareImageCaptureTask implements Callable<Object> {

    final ShareImageActivity activity;
    /**
     * Passed through to both capture and compose.
     */
    final boolean isRetry;
    /**
     * Selects the save or share branch and is also handed to the retry runnables.
     */
    final boolean isDownload;

    ShareImageCaptureTask(ShareImageActivity activity, boolean isRetry, boolean isDownload) {
        this.activity = activity;
        this.isRetry = isRetry;
        this.isDownload = isDownload;
    }


    /**
     * Returns null in every case, so results travel only through the callbacks.
     */
    @Override
    public final Object call() throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Asks WebView to draw the whole document rather than just its visible part, which
            // lets a long note be captured.
            WebView.enableSlowWholeDocumentDraw();
        }
        Bitmap orgBitmap = ShareBitmapHelper.captureWebView(activity.richEditor, isRetry, new ShareBitmapHelper.ShareCallbackAdapter() {
                    @Override
                    public void onError(int errno) {
                        if (errno == 0) {
                            activity.runOnUiThread(new CaptureFailedRunnable(ShareImageCaptureTask.this));
                        } else {
                            activity.runOnUiThread(new CaptureRetryRunnable(ShareImageCaptureTask.this, isDownload));
                        }
                    }
                }
        );
        // A null capture ends the task without composing.
        if (orgBitmap == null) {
            return null;
        }
        // Both branches report the event when a letter background is in use and compose from the
        // same inputs; they differ only in the runnables their callbacks post.
        if (isDownload) {
            if (activity.ninePatchBackground != null) {
                ShareImageActivity.reportEvent("A00000052");
            }
            ShareBitmapHelper.composeShareImage(orgBitmap, activity.copyrightLayout, activity.bgColor, activity.ninePatchBackground, new ShareBitmapHelper.ShareCallbackAdapter() {
                @Override
                public void onImageReady(Bitmap bitmap) {
                    activity.runOnUiThread(new DownloadImageReadyRunnable(ShareImageCaptureTask.this, bitmap));
                }

                @Override
                public void onError(int errno) {
                    if (errno == 0) {
                        activity.runOnUiThread(new DownloadFailedRunnable(ShareImageCaptureTask.this));
                    } else {
                        activity.runOnUiThread(new DownloadRetryRunnable(ShareImageCaptureTask.this, isDownload));
                    }
                }
            }, isRetry);
        } else {
            if (activity.ninePatchBackground != null) {
                ShareImageActivity.reportEvent("A00000053");
            }
            ShareBitmapHelper.composeShareImage(orgBitmap, activity.copyrightLayout, activity.bgColor, activity.ninePatchBackground, new ShareBitmapHelper.ShareCallbackAdapter() {
                @Override
                public void onImageReady(Bitmap bitmap) {
                    activity.runOnUiThread(new ShareImageReadyRunnable(ShareImageCaptureTask.this, bitmap));
                }

                @Override
                public void onError(int errno) {
                    if (errno == 0) {
                        activity.runOnUiThread(new ShareFailedRunnable(ShareImageCaptureTask.this));
                    } else {
                        activity.runOnUiThread(new ShareRetryRunnable(ShareImageCaptureTask.this, isDownload));
                    }
                }
            }, isRetry);
        }
        return null;
    }
}
