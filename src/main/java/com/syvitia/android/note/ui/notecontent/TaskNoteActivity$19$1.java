/*
 * Runs on the image view's queue after the first background bitmap has been built, provided the
 * activity is still alive. It installs that bitmap, reapplies any saved letter colors, starts
 * watching for taller layouts and tells the activity the background is ready.
 */
package com.syvitia.android.note.ui.notecontent;

import android.graphics.drawable.NinePatchDrawable;

final class TaskNoteActivity$19$1 implements Runnable {
    final TaskNoteActivity$19 listener;
    final NinePatchDrawable ninePatch;

    TaskNoteActivity$19$1(TaskNoteActivity$19 taskNoteActivity$19, NinePatchDrawable ninePatchDrawable) {
        this.listener = taskNoteActivity$19;
        this.ninePatch = ninePatchDrawable;
    }

    @Override
    public final void run() {
        if (!this.listener.activity.isDestroyed() && !this.listener.activity.isFinishing()) {
            // Records the height the current bitmap was built for, the baseline the layout
            // listener compares against.
            this.listener.activity.pendingAction = this.listener.activity.bgImage.getHeight();
            this.listener.activity.bgImage.setImageDrawable(this.listener.activity.bgDrawable);
            if (this.listener.activity.savedColors != null) {
                this.listener.activity.letterInfo.mColors = this.listener.activity.savedColors;
                TaskNoteActivity.applyLetterColors(this.listener.activity, null);
            }
            this.listener.activity.bgImage.addOnLayoutChangeListener(new TaskNoteActivity$19$1$1(this));
            this.listener.activity.onBackgroundReady();
        }
    }
}
