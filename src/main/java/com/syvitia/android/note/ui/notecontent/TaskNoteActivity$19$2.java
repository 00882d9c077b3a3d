/*
 * Delayed path for building the note background when the image view had no height at load time. If
 * the activity is still alive, it builds the tiled bitmap itself, but only once the view has both
 * a width and a height. It then restores saved letter colors, attaches the growth listener and
 * signals the activity that the background is ready.
 */
package com.syvitia.android.note.ui.notecontent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;

final class TaskNoteActivity$19$2 implements Runnable {
    final TaskNoteActivity$19 listener;
    final NinePatchDrawable ninePatch;

    TaskNoteActivity$19$2(TaskNoteActivity$19 taskNoteActivity$19, NinePatchDrawable ninePatchDrawable) {
        this.listener = taskNoteActivity$19;
        this.ninePatch = ninePatchDrawable;
    }

    @Override
    public final void run() {
        if (!this.listener.activity.isDestroyed() && !this.listener.activity.isFinishing()) {
            Bitmap createNinePatchYTileBitmap;
            BitmapDrawable bitmapDrawable;
            // With a zero width or height nothing is built here, and pendingAction is left as it
            // was; the layout listener added below builds once the view grows past it.
            if (this.listener.activity.bgImage.getWidth() > 0 && this.listener.activity.bgImage.getHeight() > 0) {
                createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(this.ninePatch, this.listener.activity.bgImage.getWidth(), this.listener.activity.bgImage.getHeight());
                bitmapDrawable = new BitmapDrawable(this.listener.activity.getResources(), createNinePatchYTileBitmap);
                this.listener.activity.pendingAction = this.listener.activity.bgImage.getHeight();
                this.listener.activity.bgDrawable = bitmapDrawable;
                this.listener.activity.bgImage.setImageDrawable(this.listener.activity.bgDrawable);
            }
            // Saved colors are copied into the letter and applied whether or not a bitmap was
            // built.
            if (this.listener.activity.savedColors != null) {
                this.listener.activity.letterInfo.mColors = this.listener.activity.savedColors;
                TaskNoteActivity.applyLetterColors(this.listener.activity, null);
            }
            // The listener is attached and the ready callback runs on both branches of the size
            // check.
            this.listener.activity.bgImage.addOnLayoutChangeListener(new TaskNoteActivity$19$2$1(this));
            this.listener.activity.onBackgroundReady();
        }
    }
}
