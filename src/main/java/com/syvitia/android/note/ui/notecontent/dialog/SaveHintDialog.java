/*
 * Builds a three-button alert and hands the two action buttons to the Listener; the neutral button
 * has no click handler of its own. show returns the built dialog whether or not it was shown, so
 * the caller can keep it or dismiss it later.
 */
package com.syvitia.android.note.ui.notecontent.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.appsinnova.android.note.R;

/**
 * Shown after a note's first save: offers to look at the note again later. The first choice
 * answers onManualSaveSelected (tomorrow), the second onAutoSaveSelected (in a week); closing
 * the dialog answers neither.
 */
public final class SaveHintDialog {

    public interface Listener {
        void onManualSaveSelected();

        void onAutoSaveSelected();
    }

    /**
     * Not instantiable; the static show method is the only way in.
     */
    private SaveHintDialog() {
    }

    public static AlertDialog show(Activity activity, final Listener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.notes_save_hint_title)
                .setMessage(R.string.notes_save_hint_message)
                .setPositiveButton(R.string.notes_save_hint_tomorrow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the callback runs, and with a null listener
                        // either button just closes it.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onManualSaveSelected();
                        }
                    }
                })
                .setNegativeButton(R.string.notes_save_hint_week, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onAutoSaveSelected();
                        }
                    }
                })
                .setNeutralButton(R.string.index_txt_cancel, null)
                .create();
        // When the activity is already finishing, the dialog is built but not shown, and the
        // caller still gets it back.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
