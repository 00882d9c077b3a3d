package com.syvitia.android.note.ui.notecontent;

import android.graphics.Bitmap;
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

/**
 * Glide listener for the note background. The resource is cast to NinePatchDrawable, so this
 * listener only fits requests that load a nine-patch.
 */
final class ImageTextNoteActivity$15 implements RequestListener {
    final ImageTextNoteActivity this$0;

    ImageTextNoteActivity$15(ImageTextNoteActivity imageTextNoteActivity) {
        this.this$0 = imageTextNoteActivity;
    }

    @Override
    public final boolean onResourceReady(Object obj, Object obj2, Target target, DataSource dataSource, boolean z) {
        final NinePatchDrawable ninePatchDrawable = (NinePatchDrawable) obj;
        // Bit 1 of downloaded marks the background as fetched. Once it is set, onDownloaded and
        // updateLetter are skipped on later callbacks; for example, 2 becomes 3 on the first call.
        if ((this.this$0.note.getDownloaded().intValue() & 1) == 0) {
            this.this$0.note.setDownloaded(Integer.valueOf(this.this$0.note.getDownloaded().intValue() | 1));
            this.this$0.onDownloaded();
            ImageTextNotePresenter.updateLetter(this.this$0.note);
        }
        Bitmap createNinePatchYTileBitmap;
        // A height of 0 means bgImage is not measured yet. In that case the tiling waits 100 ms
        // instead of using a zero-sized view.
        if (this.this$0.bgImage.getHeight() != 0) {
            createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, this.this$0.bgImage.getWidth(), this.this$0.bgImage.getHeight());
            this.this$0.bgDrawable = new BitmapDrawable(this.this$0.getResources(), createNinePatchYTileBitmap);
            this.this$0.bgImage.post(new Runnable() {
                @Override
                public final void run() {
                    // The posted task can run after the activity closes, so it does nothing once
                    // the activity is destroyed or finishing.
                    if (!ImageTextNoteActivity$15.this.this$0.isDestroyed() && !ImageTextNoteActivity$15.this.this$0.isFinishing()) {
                        ImageTextNoteActivity$15.this.this$0.bgHeight = ImageTextNoteActivity$15.this.this$0.bgImage.getHeight();
                        ImageTextNoteActivity$15.this.this$0.bgImage.setImageDrawable(ImageTextNoteActivity$15.this.this$0.bgDrawable);
                        if (ImageTextNoteActivity$15.this.this$0.noteColors != null) {
                            ImageTextNoteActivity$15.this.this$0.note.mColors = ImageTextNoteActivity$15.this.this$0.noteColors;
                            ImageTextNoteActivity.applyNoteColors(ImageTextNoteActivity$15.this.this$0, null);
                        }
                        ImageTextNoteActivity$15.this.this$0.bgImage.removeOnLayoutChangeListener(ImageTextNoteActivity$15.this.this$0.bgLayoutListener);
                        ImageTextNoteActivity$15.this.this$0.bgLayoutListener = new View.OnLayoutChangeListener() {
                            @Override
                            public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                                // Only growth rebuilds the tiled bitmap, at the new height. When
                                // the view shrinks, the taller bitmap already in place is kept.
                                if (view.getHeight() > ImageTextNoteActivity$15.this.this$0.bgHeight) {
                                    ImageTextNoteActivity$15.this.this$0.bgHeight = view.getHeight();
                                    Logger.log("layoutchange:" + ImageTextNoteActivity$15.this.this$0.bgHeight);
                                    Bitmap createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, ImageTextNoteActivity$15.this.this$0.bgImage.getWidth(), ImageTextNoteActivity$15.this.this$0.bgHeight);
                                    ImageTextNoteActivity$15.this.this$0.bgDrawable = new BitmapDrawable(ImageTextNoteActivity$15.this.this$0.getResources(), createNinePatchYTileBitmap);
                                    ImageTextNoteActivity$15.this.this$0.bgImage.setImageDrawable(ImageTextNoteActivity$15.this.this$0.bgDrawable);
                                }
                            }
                        };
                        ImageTextNoteActivity$15.this.this$0.bgImage.addOnLayoutChangeListener(ImageTextNoteActivity$15.this.this$0.bgLayoutListener);
                        ImageTextNoteActivity$15.this.this$0.refreshViews();
                    }
                }
            });
        } else {
            this.this$0.bgImage.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!ImageTextNoteActivity$15.this.this$0.isDestroyed() && !ImageTextNoteActivity$15.this.this$0.isFinishing()) {
                        Bitmap createNinePatchYTileBitmap;
                        // The view may still be unmeasured after the delay. Then no bitmap is
                        // built here, and the layout listener below tiles once the height rises
                        // above bgHeight.
                        if (ImageTextNoteActivity$15.this.this$0.bgImage.getWidth() > 0 && ImageTextNoteActivity$15.this.this$0.bgImage.getHeight() > 0) {
                            createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, ImageTextNoteActivity$15.this.this$0.bgImage.getWidth(), ImageTextNoteActivity$15.this.this$0.bgImage.getHeight());
                            ImageTextNoteActivity$15.this.this$0.bgDrawable = new BitmapDrawable(ImageTextNoteActivity$15.this.this$0.getResources(), createNinePatchYTileBitmap);
                            ImageTextNoteActivity$15.this.this$0.bgHeight = ImageTextNoteActivity$15.this.this$0.bgImage.getHeight();
                            ImageTextNoteActivity$15.this.this$0.bgImage.setImageDrawable(ImageTextNoteActivity$15.this.this$0.bgDrawable);
                        }
                        if (ImageTextNoteActivity$15.this.this$0.noteColors != null) {
                            ImageTextNoteActivity$15.this.this$0.note.mColors = ImageTextNoteActivity$15.this.this$0.noteColors;
                        }
                        ImageTextNoteActivity$15.this.this$0.bgImage.removeOnLayoutChangeListener(ImageTextNoteActivity$15.this.this$0.bgLayoutListener);
                        ImageTextNoteActivity$15.this.this$0.bgLayoutListener = new View.OnLayoutChangeListener() {
                            @Override
                            public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                                if (view.getHeight() > ImageTextNoteActivity$15.this.this$0.bgHeight) {
                                    ImageTextNoteActivity$15.this.this$0.bgHeight = view.getHeight();
                                    Logger.log("layoutchange:" + ImageTextNoteActivity$15.this.this$0.bgHeight);
                                    Bitmap createNinePatchYTileBitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(ninePatchDrawable, ImageTextNoteActivity$15.this.this$0.bgImage.getWidth(), ImageTextNoteActivity$15.this.this$0.bgHeight);
                                    ImageTextNoteActivity$15.this.this$0.bgDrawable = new BitmapDrawable(ImageTextNoteActivity$15.this.this$0.getResources(), createNinePatchYTileBitmap);
                                    ImageTextNoteActivity$15.this.this$0.bgImage.setImageDrawable(ImageTextNoteActivity$15.this.this$0.bgDrawable);
                                }
                            }
                        };
                        ImageTextNoteActivity$15.this.this$0.bgImage.addOnLayoutChangeListener(ImageTextNoteActivity$15.this.this$0.bgLayoutListener);
                        ImageTextNoteActivity$15.this.this$0.refreshViews();
                    }
                }
            }, 100);
        }
        // Returning false lets Glide still deliver the resource to its target.
        return false;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target target, boolean z) {
        // Failure is not handled here; false leaves Glide's own error handling in effect.
        return false;
    }
}
