/*
 * Glide request listener for the letter cover. When the nine-patch loads, it marks the letter
 * downloaded, tiles the drawable vertically to bgImage's size and sets it as the background. If
 * bgImage has no height yet, it waits 100 ms and tries once more. In both paths a layout listener
 * rebuilds the tiled bitmap whenever the view grows taller than pendingCount, and the background
 * is set before previousColors is restored and applyColorTheme runs.
 */
package com.syvitia.android.note.ui.voice;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvitia.util.Logger;
import com.syvitia.imageshow.ninepatch.NinePatchTileBitmap;
import com.syvitia.note.core.NoteCore;

/**
 * 封面图片加载
 */
final class CoverLoadListener implements RequestListener {
    final VoiceEditActivity activity;

    CoverLoadListener(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false leaves failure handling to Glide and its target; this listener does
        // nothing on failure.
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The request must produce a NinePatchDrawable, or this cast throws.
        final NinePatchDrawable drawable = (NinePatchDrawable) resource;
        // Bit 0 of downloaded marks the cover as fetched. For example 2 & 1 = 0, so the value
        // becomes 3 and is saved through updateLetter; a value of 3 is left alone, so later loads
        // write nothing.
        if ((activity.letterInfo.getDownloaded().intValue() & 1)
                == 0) {
            activity.letterInfo.setDownloaded(activity.letterInfo.getDownloaded().intValue()
                    | 1);
            NoteCore.getInstance().getNoteLetterModule().updateLetter(activity.letterInfo);
        }
        Bitmap bitmap;
        // Height 0 means bgImage has not been laid out, so the else branch waits before building
        // anything.
        if (activity.bgImage.getHeight() != 0) {
            // The tiled bitmap is built here, on the callback thread; only installing it is posted
            // to the view.
            bitmap = NinePatchTileBitmap.createNinePatchYTileBitmap(drawable, activity.bgImage.getWidth(),
                    activity.bgImage.getHeight());
            BitmapDrawable bitmapdrawable = new BitmapDrawable(activity.getResources(), bitmap);
            activity.bgDrawable = bitmapdrawable;
            activity.bgImage.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may be closing by the time the posted task runs, so no views
                    // are touched then.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    // pendingCount holds the height the current bitmap was built for, which the
                    // layout listener compares against.
                    activity.pendingCount = activity.bgImage.getHeight();
                    activity.bgImage.setImageDrawable(activity.bgDrawable);
                    // Colours kept from before are put back on letterInfo before the theme is
                    // applied.
                    if (activity.previousColors != null) {
                        activity.letterInfo.mColors = activity.previousColors;
                        activity.saveBase64Image(null);
                    }
                    activity.bgImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Only growth rebuilds the bitmap. If pendingCount is 800 and the view
                            // reaches 1200, a 1200-high bitmap is built and pendingCount becomes
                            // 1200; a later shrink to 900 keeps the 1200 bitmap.
                            if (v.getHeight() > activity.pendingCount) {
                                activity.pendingCount = v.getHeight();
                                Logger.log("layoutchange:" + activity.pendingCount);
                                Bitmap bita = NinePatchTileBitmap.createNinePatchYTileBitmap(drawable, activity.bgImage.getWidth(), activity.pendingCount);
                                activity.bgDrawable = new BitmapDrawable(activity.getResources(), bita);
                                activity.bgImage.setImageDrawable(activity.bgDrawable);
                            }
                        }
                    });
                    activity.applyColorTheme();
                }
            });
        } else {
            // The 100 ms delay gives layout a chance to finish. If the size is still zero, no
            // bitmap is set now, and the layout listener below builds one once the view grows past
            // pendingCount.
            activity.bgImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }
                    // Both sides must be positive, so a tile bitmap is only built for a measured
                    // view.
                    if (activity.bgImage.getWidth() > 0 && activity.bgImage.getHeight() > 0) {
                        Bitmap bitmapd = NinePatchTileBitmap
                                .createNinePatchYTileBitmap(drawable, activity.bgImage.getWidth(),
                                        activity.bgImage.getHeight());
                        BitmapDrawable bitmapdrawable = new BitmapDrawable(activity.getResources(),
                                bitmapd);
                        activity.pendingCount = activity.bgImage.getHeight();
                        activity.bgDrawable = bitmapdrawable;
                        activity.bgImage.setImageDrawable(activity.bgDrawable);
                    }
                    if (activity.previousColors != null) {
                        activity.letterInfo.mColors = activity.previousColors;
                    }
                    // A new layout listener is added on each ready callback, the same as in the
                    // branch above.
                    activity.bgImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (v.getHeight() > activity.pendingCount) {
                                activity.pendingCount = v.getHeight();
                                Logger.log("layoutchange:" + activity.pendingCount);
                                Bitmap bita = NinePatchTileBitmap.createNinePatchYTileBitmap(drawable, activity.bgImage.getWidth(), activity.pendingCount);
                                activity.bgDrawable = new BitmapDrawable(activity.getResources(), bita);
                                activity.bgImage.setImageDrawable(activity.bgDrawable);
                            }
                        }
                    });
                    activity.applyColorTheme();
                }
            }, 100);

        }
        // Returning false lets Glide also hand the drawable to the target as usual.
        return false;
    }
}
