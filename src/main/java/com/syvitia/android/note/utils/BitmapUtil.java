package com.syvitia.android.note.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.syvitia.note.core.NoteCore;

/**
 * Bitmaps of app resources, for views that take only bitmaps (widgets).
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * The drawable resource drawn into a bitmap, size x size pixels, or at its intrinsic size when
     * size is -1.
     */
    public static Bitmap getBitmap(int resId, int size) {
        Drawable drawable = AppCompatResources.getDrawable(NoteCore.getInstance().getAppContext(), resId);
        if (drawable == null) {
            return null;
        }
        int width = size > 0 ? size : Math.max(1, drawable.getIntrinsicWidth());
        int height = size > 0 ? size : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
