/*
 * Glide listener for a note's nine-patch background. When the image arrives, it marks the note as
 * downloaded once, then builds a bitmap tiled vertically to the background view's size and
 * installs it. If the view already has a height, the work is posted to the next frame; otherwise
 * it retries after 100 ms. Both paths replace the activity's single layout listener with one that
 * rebuilds the bitmap whenever the view grows taller, then call refreshViews.
 */
package com.syvitia.android.note.ui.notecontent;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.android.note.ui.notecontent.operation.ImageTextNotePresenter;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.util.Logger;

final class ImageTextNoteActivity$15 implements RequestListener {
    final ImageTextNoteActivity activity;

    ImageTextNoteActivity$15(ImageTextNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The cast assumes this listener is only attached to requests that decode to a
        // NinePatchDrawable; any other resource type throws ClassCastException here.
        final NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) resource;
        // Only the lowest bit of the downloaded flags is tested and set. For example, a value of 2
        // gives 2 & 1 = 0, so it becomes 3, and onDownloaded and updateLetter run. Later loads see
        // the bit set and skip this block.
        if ((this.activity.note.getDownloaded().intValue() & 1) == 0) {
            this.activity.note.setDownloaded(Integer.valueOf(this.activity.note.getDownloaded().intValue() | 1));
            this.activity.onDownloaded();
            ImageTextNotePresenter.updateLetter(this.activity.note);
        }
        // A height of 0 means the view has not been laid out yet, so a bitmap built now would have
        // no size; the else branch waits instead.
        if (this.activity.bgImage.getHeight() != 0) {
            this.activity.bgDrawable = new BitmapDrawable(this.activity.getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, this.activity.bgImage.getWidth(), this.activity.bgImage.getHeight()));
            this.activity.bgImage.post(new Runnable() {
                @Override
                public final void run() {
                    // The runnable runs after the request has finished, so the activity may
                    // already be closing; touching its views then is skipped.
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        activity.bgHeight = activity.bgImage.getHeight();
                        activity.bgImage.setImageDrawable(activity.bgDrawable);
                        if (activity.noteColors != null) {
                            activity.note.mColors = activity.noteColors;
                            ImageTextNoteActivity.applyNoteColors(activity, null);
                        }
                        // The old listener is removed before the field is overwritten, so only the
                        // one held in bgLayoutListener stays attached, even across repeated loads.
                        activity.bgImage.removeOnLayoutChangeListener(activity.bgLayoutListener);
                        activity.bgLayoutListener = new View.OnLayoutChangeListener() {
                            @Override
                            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                // The bitmap only grows. For example, with bgHeight 800, a layout
                                // to 1200 rebuilds it at 1200 high; a later layout to 600 keeps
                                // the 1200 bitmap.
                                if (view.getHeight() > activity.bgHeight) {
                                    activity.bgHeight = view.getHeight();
                                    Logger.log("layoutchange:" + activity.bgHeight);
                                    activity.bgDrawable = new BitmapDrawable(activity.getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, activity.bgImage.getWidth(), activity.bgHeight));
                                    activity.bgImage.setImageDrawable(activity.bgDrawable);
                                }
                            }
                        };
                        activity.bgImage.addOnLayoutChangeListener(activity.bgLayoutListener);
                        activity.refreshViews();
                    }
                }
            });
        } else {
            this.activity.bgImage.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        // After 100 ms the view may still be unmeasured. In that case no bitmap is
                        // built now, and the layout listener below can build one later, once the
                        // view's height passes bgHeight.
                        if (activity.bgImage.getWidth() > 0 && activity.bgImage.getHeight() > 0) {
                            activity.bgDrawable = new BitmapDrawable(activity.getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, activity.bgImage.getWidth(), activity.bgImage.getHeight()));
                            activity.bgHeight = activity.bgImage.getHeight();
                            activity.bgImage.setImageDrawable(activity.bgDrawable);
                        }
                        if (activity.noteColors != null) {
                            activity.note.mColors = activity.noteColors;
                        }
                        activity.bgImage.removeOnLayoutChangeListener(activity.bgLayoutListener);
                        activity.bgLayoutListener = new View.OnLayoutChangeListener() {
                            @Override
                            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                if (view.getHeight() > activity.bgHeight) {
                                    activity.bgHeight = view.getHeight();
                                    Logger.log("layoutchange:" + activity.bgHeight);
                                    activity.bgDrawable = new BitmapDrawable(activity.getResources(), NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, activity.bgImage.getWidth(), activity.bgHeight));
                                    activity.bgImage.setImageDrawable(activity.bgDrawable);
                                }
                            }
                        };
                        activity.bgImage.addOnLayoutChangeListener(activity.bgLayoutListener);
                        activity.refreshViews();
                    }
                }
            }, 100);
        }
        // Returning false lets Glide still deliver the resource to its target after this handling.
        return false;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide; nothing in the activity changes on a
        // failed load.
        return false;
    }
}
