// A stand-in for Sketch's ImageZoomer (me.panpf.sketch), which no Maven registry serves.
package me.panpf.sketch.zoom;

import android.widget.ImageView;

/**
 * Scales its image view about the centre.
 */
public class ImageZoomer {
    private final ImageView imageView;
    private float maxZoomScale = 3f;

    public ImageZoomer(ImageView imageView) {
        this.imageView = imageView;
    }

    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    /**
     * Zooms to scale; does nothing while the view has no image. Returns whether it zoomed.
     */
    public boolean zoom(float scale, boolean animate) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (scale > maxZoomScale) {
            maxZoomScale = scale;
        }
        if (animate) {
            imageView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
        }
        return true;
    }
}
