package com.syvitia.mingle.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a crop window drawn over it. The window can be moved and
 * resized by touch; getCroppedImage cuts the part of the bitmap under it.
 */
public class CropImageView extends FrameLayout {

    /**
     * Ratio of the crop window (width : height) used while the fixed ratio is on.
     */
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;

    public CropOverlayView cropOverlayView;

    private ImageView imageView;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cropOverlayView = new CropOverlayView(context);
        cropOverlayView.setAspectRatioX(aspectRatioX);
        cropOverlayView.setAspectRatioY(aspectRatioY);
        addView(cropOverlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        cropOverlayView.setAspectRatioX(aspectRatioX);
        cropOverlayView.setAspectRatioY(aspectRatioY);
        cropOverlayView.setFixedAspectRatio(fixAspectRatio);
    }

    /**
     * 0 never shows the guidelines, 1 shows them while the window is touched, 2 always.
     */
    public void setGuidelines(int guidelines) {
        cropOverlayView.setGuidelines(guidelines);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // The window is placed again once the image has its new place on screen.
        requestLayout();
    }

    /**
     * Turns the bitmap by the given degrees (clockwise) and shows the turned copy.
     */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        setImageBitmap(rotated);
    }

    /**
     * The part of the bitmap under the crop window, at the bitmap's own resolution. Null when no
     * bitmap is shown.
     */
    public Bitmap getCroppedImage() {
        Bitmap source = bitmap;
        RectF shown = cropOverlayView.getBitmapRect();
        RectF crop = cropOverlayView.getCropRect();
        if (source == null || shown.width() <= 0 || shown.height() <= 0) {
            return null;
        }
        float scaleX = source.getWidth() / shown.width();
        float scaleY = source.getHeight() / shown.height();
        int x = Math.max(0, Math.round((crop.left - shown.left) * scaleX));
        int y = Math.max(0, Math.round((crop.top - shown.top) * scaleY));
        int w = Math.min(source.getWidth() - x, Math.round(crop.width() * scaleX));
        int h = Math.min(source.getHeight() - y, Math.round(crop.height() * scaleY));
        if (w <= 0 || h <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, x, y, w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap == null) {
            return;
        }
        // Where the fitted bitmap lies inside this view; the crop window stays within it.
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageView.getImageMatrix().mapRect(shown);
        shown.offset(imageView.getLeft() + imageView.getPaddingLeft(), imageView.getTop() + imageView.getPaddingTop());
        if (!shown.equals(cropOverlayView.getBitmapRect())) {
            cropOverlayView.setBitmapRect(shown);
        }
    }
}
