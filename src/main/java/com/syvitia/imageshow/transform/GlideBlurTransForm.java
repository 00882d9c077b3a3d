/*
 * Glide transformation that centre-crops to the requested size and draws the result at a quarter
 * of each side into a pooled bitmap. It runs three passes of a separable box blur, rows then
 * columns, on that bitmap's pixels and scales it back up into a second pooled bitmap. Blurring the
 * smaller bitmap cuts the pixel work by SAMPLING squared and widens the blur's reach in the
 * output. equals, hashCode and updateDiskCacheKey depend only on radius, so transforms with the
 * same radius share cache entries.
 */
package com.syvitia.imageshow.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops the bitmap to the target size (centre crop) and blurs it: it is scaled down by
 * SAMPLING, box-blurred three times with the given radius (close to a gaussian), and drawn back
 * up to size.
 */
public class GlideBlurTransForm extends BitmapTransformation {

    private static final String ID = "com.syvitia.imageshow.transform.GlideBlurTransForm";
    /**
     * Each side is divided by this. Example: a 400x300 crop is blurred at 100x75.
     */
    private static final int SAMPLING = 4;

    private final int radius;

    public GlideBlurTransForm(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division with a floor of 1 keeps the small bitmap valid for crops under 4 pixels
        // wide or high.
        int scaledWidth = Math.max(1, width / SAMPLING);
        int scaledHeight = Math.max(1, height / SAMPLING);

        Bitmap small = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        // Scaling the canvas draws the full-size crop into the small bitmap; the filter flag
        // smooths the reduction.
        canvas.scale(1f / SAMPLING, 1f / SAMPLING);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        // Releases the canvas's hold on small before its pixels are read.
        canvas.setBitmap(null);

        int[] pixels = new int[scaledWidth * scaledHeight];
        small.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        int[] tmp = new int[pixels.length];
        // Each pass blurs the rows into tmp and the columns back into pixels, so after three
        // passes the result ends up in pixels.
        for (int i = 0; i < 3; i++) {
            boxBlurHorizontal(pixels, tmp, scaledWidth, scaledHeight, radius);
            boxBlurVertical(tmp, pixels, scaledWidth, scaledHeight, radius);
        }
        small.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas out = new Canvas(result);
        // The factors use the rounded-down small size, so the upscaled image covers the whole
        // result. Example: a 402-pixel width over a 100-pixel small width scales by 4.02.
        out.scale((float) width / scaledWidth, (float) height / scaledHeight);
        out.drawBitmap(small, 0, 0, paint);
        out.setBitmap(null);
        // Returns the intermediate bitmap to the pool for reuse.
        pool.put(small);
        return result;
    }

    private static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the row ends, so edge pixels average fewer neighbours,
                // and count holds the window size actually used. Example: radius 2 at x 0 averages
                // 3 pixels.
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) {
                    int c = in[row + k];
                    // An unsigned shift keeps alpha in the range 0-255.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                // Each channel's mean is truncated, and the four are packed back into ARGB.
                out[row + x] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    private static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int a = 0, red = 0, g = 0, b = 0, count = 0;
                // The same clipped window, applied down each column.
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) {
                    int c = in[k * w + x];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[y * w + x] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality by radius alone matches the disk cache key, which also holds only ID and
        // radius.
        return o instanceof GlideBlurTransForm && ((GlideBlurTransForm) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The radius goes in as four big-endian bytes after the id.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
