package com.syvitia.android.note.ui.notecontent;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the editor: when the finger lifts, the edit is stamped and reported once the
 * touch has been handled (ImageTextNoteActivity$27$1). The touch itself goes on to the editor.
 */
final class ImageTextNoteActivity$27 implements View.OnTouchListener {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$27(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.activity.richEditor.post(new ImageTextNoteActivity$27$1(this));
        }
        return false;
    }
}
