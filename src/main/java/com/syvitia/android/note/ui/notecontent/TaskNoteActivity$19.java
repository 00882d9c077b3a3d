/*
 * Glide listener for the note background image. On success it treats the result as a nine-patch
 * and marks the letter as downloaded once. It then builds a vertically tiled bitmap sized to the
 * image view: at once when the view already has a height, with the rest finishing on the view's
 * queue, or after a 100 ms delay when it does not. Failures are left to Glide.
 */
package com.syvitia.android.note.ui.notecontent;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.note.core.NoteCore;

final class TaskNoteActivity$19 implements RequestListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$19(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target target, boolean z) {
        return false;
    }

    @Override
    public final boolean onResourceReady(Object obj, Object obj2, Target target, DataSource dataSource, boolean z) {
        NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) obj;
        // Bit 1 of the downloaded flags records this download and is written only when clear: e.g.
        // 2 becomes 3 and one update is stored, while 3 stores nothing.
        if ((this.activity.letterInfo.getDownloaded().intValue() & 1) == 0) {
            this.activity.letterInfo.setDownloaded(Integer.valueOf(1 | this.activity.letterInfo.getDownloaded().intValue()));
            NoteCore.getInstance().getNoteLetterModule().updateLetter(this.activity.letterInfo);
        }
        if (this.activity.bgImage.getHeight() != 0) {
            this.activity.bgDrawable = new BitmapDrawable(this.activity.getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, this.activity.bgImage.getWidth(), this.activity.bgImage.getHeight()));
            this.activity.bgImage.post(new TaskNoteActivity$19$1(this, ninePatchDrawable));
        } else {
            this.activity.bgImage.postDelayed(new TaskNoteActivity$19$2(this, ninePatchDrawable), 100);
        }
        // Returning false lets Glide go on to deliver the resource to the target as usual.
        return false;
    }
}
