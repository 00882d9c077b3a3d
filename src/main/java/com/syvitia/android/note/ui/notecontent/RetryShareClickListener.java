/*
 * Dialog click listener that restarts saving or sharing for the stored activity and mode, passing
 * isRetry true so the capture runs again as a retry.
 */
package com.syvitia.android.note.ui.notecontent;

import android.content.DialogInterface;

final class RetryShareClickListener implements DialogInterface.OnClickListener {

    final ShareImageActivity activity;
    final boolean isDownload;

    RetryShareClickListener(ShareImageActivity activity, boolean isDownload) {
        this.activity = activity;
        this.isDownload = isDownload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ShareImageActivity.saveOrShareImage(activity, isDownload, true);
    }
}
