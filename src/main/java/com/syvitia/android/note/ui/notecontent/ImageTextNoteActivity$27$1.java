/*
 * Runnable for a touch listener: it records the current time as the edit time, reports the edit to
 * the editor with that time, then sets htmlPending for the next HTML change.
 */
package com.syvitia.android.note.ui.notecontent;

final class ImageTextNoteActivity$27$1 implements Runnable {
    final ImageTextNoteActivity$27 touchListener;

    ImageTextNoteActivity$27$1(ImageTextNoteActivity$27 touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public final void run() {
        this.touchListener.activity.editTime = System.currentTimeMillis();
        this.touchListener.activity.richEditor.reportEdit(this.touchListener.activity.noteId, "", String.valueOf(this.touchListener.activity.editTime));
        this.touchListener.activity.htmlPending = true;
    }
}
