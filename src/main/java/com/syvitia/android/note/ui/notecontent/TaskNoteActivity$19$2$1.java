/*
 * Rebuilds the note background whenever the image view, set up by the delayed path, lays out
 * taller than the height stored in pendingAction. The nine-patch is tiled vertically to the view's
 * width and new height and replaces the old bitmap.
 */
package com.syvitia.android.note.ui.notecontent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.util.Logger;

final class TaskNoteActivity$19$2$1 implements View.OnLayoutChangeListener {
    final TaskNoteActivity$19$2 runnable;

    TaskNoteActivity$19$2$1(TaskNoteActivity$19$2 taskNoteActivity$19$2) {
        this.runnable = taskNoteActivity$19$2;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // An equal or smaller height leaves the current bitmap in place; e.g. heights 600 then 900
        // rebuild at 900, and a later 700 keeps the 900 bitmap.
        if (view.getHeight() > this.runnable.listener.activity.pendingAction) {
            this.runnable.listener.activity.pendingAction = view.getHeight();
            Logger.debug("layoutchange:" + this.runnable.listener.activity.pendingAction);
            Bitmap createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(this.runnable.ninePatch, this.runnable.listener.activity.bgImage.getWidth(), this.runnable.listener.activity.pendingAction);
            this.runnable.listener.activity.bgDrawable = new BitmapDrawable(this.runnable.listener.activity.getResources(), createNinePatchYTileBitmap);
            this.runnable.listener.activity.bgImage.setImageDrawable(this.runnable.listener.activity.bgDrawable);
        }
    }
}
