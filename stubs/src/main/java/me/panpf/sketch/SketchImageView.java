// A stand-in for Sketch's SketchImageView (me.panpf.sketch), which no Maven registry serves.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.panpf.sketch.request.DisplayOptions;
import me.panpf.sketch.zoom.ImageZoomer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image from a file path or an http(s) url, decoded off the UI thread and scaled down to
 * the view size; with zoom enabled a double tap toggles between fit and the zoomer's scale.
 */
public class SketchImageView extends ImageView {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DisplayOptions options = new DisplayOptions();
    private ImageZoomer zoomer;
    private String uri;
    private final GestureDetector gestureDetector;

    public SketchImageView(Context context) {
        this(context, null);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomer == null || getDrawable() == null) {
                    return false;
                }
                zoomer.zoom(getScaleX() > 1f ? 1f : zoomer.getMaxZoomScale(), true);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setZoomEnabled(boolean enabled) {
        if (enabled && zoomer == null) {
            zoomer = new ImageZoomer(this);
        } else if (!enabled && zoomer != null) {
            zoomer.zoom(1f, false);
            zoomer = null;
        }
    }

    public ImageZoomer getZoomer() {
        return zoomer;
    }

    /**
     * The options are kept but nothing here reads them, so a GIF setting has no effect, unlike
     * Sketch, which decodes GIFs when it is set.
     */
    public DisplayOptions getOptions() {
        return options;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom on, each touch goes only to the double-tap detector, with no pinch or drag,
        // both of which Sketch's zoomer handles.
        if (zoomer != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts loading uri (a file path, file:// or http(s):// url) into this view.
     */
    public boolean displayImage(final String uri) {
        this.uri = uri;
        if (uri == null || uri.length() == 0) {
            setImageDrawable(null);
            return false;
        }
        final int reqWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final int reqHeight = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, reqWidth, reqHeight);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(SketchImageView.this.uri) && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * Unlike Sketch's loader, this has no cache and no other uri schemes such as asset or content,
     * and it decodes a web image at full size while it samples a file down.
     */
    private static Bitmap decode(String uri, int reqWidth, int reqHeight) {
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            return null;
        }
    }
}
