/*
 * Centre-crops each image Glide decodes to the requested output size, then paints it into a pooled
 * ARGB_8888 bitmap of the same size, clipped to a rounded rectangle. The corner radius is fixed at
 * construction and converted to pixels. That one value feeds equals, hashCode and
 * updateDiskCacheKey, so Glide's caches tell apart transforms that have different radii.
 */
package com.syvitia.imageshow.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops the bitmap to the target size (centre crop) and rounds its corners with radius dp.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.syvitia.imageshow.transform.GlideRoundTransform";

    private final float radius;

    public GlideRoundTransform(Context context, int radius) {
        // The radius argument is in dp; multiplying by the screen density gives pixels, e.g. 8 dp
        // at density 2.0 becomes 16 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop fills outWidth × outHeight exactly, so the rounded rectangle drawn next covers
        // the whole output.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundCrop(pool, source);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Marks the result as having transparency, so the cut-away corners show through.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at their own coordinates, and the rectangle matches the
        // source size, so no clamped edge pixels are stretched into view.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Detaches the result from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on radius alone, matching hashCode and the disk cache key.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The radius's four float bytes follow the id, so each radius gets its own cache entry.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
