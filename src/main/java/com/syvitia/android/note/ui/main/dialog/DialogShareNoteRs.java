/*
 * Builds one AlertDialog whose message and buttons depend on kind, and reports the answer to the
 * listener. The positive and neutral buttons set answered before calling the listener. The dismiss
 * listener sends onFinish only when answered is still false.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.appsinnova.android.note.R;

/**
 * Asks what to do about a note's share link. kind 1: the link can be created (or cancelled) now;
 * kind 2: sharing failed, try again; kind 3: the link was cancelled. Closing the dialog in any
 * other way answers onFinish.
 */
public class DialogShareNoteRs {

    public interface ShareResultListener {
        void onRetry();

        void onCancelShare();

        void onFinish();
    }

    private final AlertDialog dialog;
    /**
     * Set by any answer button before the dialog closes itself, so a chosen answer is never
     * followed by onFinish.
     */
    private boolean answered;

    public DialogShareNoteRs(Activity activity, final ShareResultListener listener, int kind) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (kind == 1) {
            builder.setMessage(R.string.notes_share_rs_ready)
                    .setPositiveButton(R.string.notes_share_create_link, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // kind 1's create button answers onRetry, the same callback as kind
                            // 2's retry button.
                            answered = true;
                            listener.onRetry();
                        }
                    })
                    .setNeutralButton(R.string.notes_share_cancel_link, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            answered = true;
                            listener.onCancelShare();
                        }
                    });
        } else if (kind == 2) {
            builder.setMessage(R.string.notes_share_rs_failed)
                    .setPositiveButton(R.string.notes_share_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            answered = true;
                            listener.onRetry();
                        }
                    });
        } else {
            builder.setMessage(R.string.notes_share_rs_cancelled);
        }
        // The negative button has no listener. It just closes the dialog, which then reports
        // onFinish. Its label is OK only for kind 3.
        builder.setNegativeButton(kind == 3 ? R.string.index_txt_ok : R.string.index_txt_cancel, null);
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!answered) {
                    listener.onFinish();
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
