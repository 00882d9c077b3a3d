/*
 * Draws and edits a crop window over the area where its parent reports the bitmap lies. Two
 * rectangles in this view's coordinates hold the state: bitmapRect for the shown bitmap and
 * cropRect for the window. Changing the ratio, the fixed-ratio flag or bitmapRect resets the
 * window through initCropWindow. A touch down picks a handle with findHandle, and each later move
 * event calls move or resize, both clamped to bitmapRect. onDraw repaints the dimmed surround,
 * guidelines, border and corner marks from the two rectangles.
 */
package com.syvitia.mingle.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window drawn over the image: the area outside it is dimmed, it has a border, corner
 * handles and optional rule-of-thirds guidelines. Dragging inside moves it, dragging a corner
 * resizes it (keeping the ratio when fixed). It never leaves the shown bitmap.
 */
public class CropOverlayView extends View {

    /**
     * Which part of the window the current gesture grabbed; HANDLE_NONE means no gesture is in
     * progress, which also hides guidelines in mode 1.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_TOP_LEFT = 2;
    private static final int HANDLE_TOP_RIGHT = 3;
    private static final int HANDLE_BOTTOM_LEFT = 4;
    private static final int HANDLE_BOTTOM_RIGHT = 5;

    /**
     * Both rectangles stay empty until the first setBitmapRect; drawing and touch do nothing while
     * bitmapRect has no area.
     */
    private final RectF bitmapRect = new RectF();
    private final RectF cropRect = new RectF();

    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private int guidelines = 1;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    private final float touchRadius;
    private final float cornerLength;
    /**
     * minSize is the smallest side a corner drag asks for, but the room left to the bitmap edge
     * caps it when that room is smaller.
     */
    private final float minSize;

    private int pressedHandle = HANDLE_NONE;
    /**
     * The previous touch point, so move is given the change since the last event.
     */
    private float lastX;
    private float lastY;

    public CropOverlayView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in dp converted to px, e.g. at density 3: touch radius 72 px, corner marks 60
        // px, minimum side 120 px.
        touchRadius = 24 * density;
        cornerLength = 20 * density;
        minSize = 40 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.argb(170, 255, 255, 255));
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(Color.argb(170, 255, 255, 255));
        guidelinePaint.setStrokeWidth(density);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(4 * density);
        backgroundPaint.setColor(Color.argb(176, 0, 0, 0));
    }

    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
        // Each setter rebuilds the window, so any size or position the user dragged to is lost.
        initCropWindow();
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
        initCropWindow();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        initCropWindow();
    }

    /**
     * Guidelines only affect drawing, so a redraw is enough and the window is kept.
     */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    RectF getBitmapRect() {
        // Copies are returned, so callers cannot change the window in place.
        return new RectF(bitmapRect);
    }

    RectF getCropRect() {
        return new RectF(cropRect);
    }

    void setBitmapRect(RectF rect) {
        bitmapRect.set(rect);
        // A new bitmap placement always gets a freshly fitted window.
        initCropWindow();
    }

    /**
     * With a fixed ratio the window is the largest one of that ratio that fits the bitmap,
     * centred; otherwise it covers the bitmap less a 10% margin on each side.
     */
    private void initCropWindow() {
        // Before layout gives the bitmap an area there is nothing to fit, and cropRect is left
        // unchanged.
        if (bitmapRect.width() <= 0 || bitmapRect.height() <= 0) {
            return;
        }
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            // Example for 4:3 on a 600×300 area: width 600 gives height 450, which is too tall, so
            // height becomes 300 and width 400, centred horizontally.
            float ratio = (float) aspectRatioX / aspectRatioY;
            float width = bitmapRect.width();
            float height = width / ratio;
            if (height > bitmapRect.height()) {
                height = bitmapRect.height();
                width = height * ratio;
            }
            float left = bitmapRect.centerX() - width / 2;
            float top = bitmapRect.centerY() - height / 2;
            cropRect.set(left, top, left + width, top + height);
        } else {
            // Example: a 500×400 area at the origin gives the window 50,40 to 450,360.
            float dx = bitmapRect.width() * 0.1f;
            float dy = bitmapRect.height() * 0.1f;
            cropRect.set(bitmapRect.left + dx, bitmapRect.top + dy, bitmapRect.right - dx, bitmapRect.bottom - dy);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmapRect.width() <= 0 || bitmapRect.height() <= 0) {
            return;
        }
        // Dim the shown bitmap around the window.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, cropRect.top, backgroundPaint);
        canvas.drawRect(bitmapRect.left, cropRect.bottom, bitmapRect.right, bitmapRect.bottom, backgroundPaint);
        // The side strips span only the window's height, so they never overlap the top and bottom
        // bands and darken them twice.
        canvas.drawRect(bitmapRect.left, cropRect.top, cropRect.left, cropRect.bottom, backgroundPaint);
        canvas.drawRect(cropRect.right, cropRect.top, bitmapRect.right, cropRect.bottom, backgroundPaint);

        // Mode 2 always shows guidelines and mode 1 only while a handle is held; any other value
        // never does.
        if (guidelines == 2 || (guidelines == 1 && pressedHandle != HANDLE_NONE)) {
            // Lines sit at one and two thirds; a 300 px wide window gets vertical lines at
            // left+100 and right−100.
            float thirdW = cropRect.width() / 3;
            float thirdH = cropRect.height() / 3;
            canvas.drawLine(cropRect.left + thirdW, cropRect.top, cropRect.left + thirdW, cropRect.bottom, guidelinePaint);
            canvas.drawLine(cropRect.right - thirdW, cropRect.top, cropRect.right - thirdW, cropRect.bottom, guidelinePaint);
            canvas.drawLine(cropRect.left, cropRect.top + thirdH, cropRect.right, cropRect.top + thirdH, guidelinePaint);
            canvas.drawLine(cropRect.left, cropRect.bottom - thirdH, cropRect.right, cropRect.bottom - thirdH, guidelinePaint);
        }

        canvas.drawRect(cropRect, borderPaint);

        float l = cropRect.left;
        float t = cropRect.top;
        float r = cropRect.right;
        float b = cropRect.bottom;
        // Each corner is marked by two strokes of cornerLength running along its two edges.
        canvas.drawLine(l, t, l + cornerLength, t, cornerPaint);
        canvas.drawLine(l, t, l, t + cornerLength, cornerPaint);
        canvas.drawLine(r, t, r - cornerLength, t, cornerPaint);
        canvas.drawLine(r, t, r, t + cornerLength, cornerPaint);
        canvas.drawLine(l, b, l + cornerLength, b, cornerPaint);
        canvas.drawLine(l, b, l, b - cornerLength, cornerPaint);
        canvas.drawLine(r, b, r - cornerLength, b, cornerPaint);
        canvas.drawLine(r, b, r, b - cornerLength, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach other views when the view is disabled or no bitmap
        // is placed.
        if (!isEnabled() || bitmapRect.width() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = findHandle(event.getX(), event.getY());
                if (pressedHandle == HANDLE_NONE) {
                    // A down outside the window and its corners is not consumed, so the rest of
                    // the gesture goes elsewhere.
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                // Stops the parent from taking over the drag, for example to scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving uses the change since the last event, while resizing uses the absolute
                // finger position, because the fixed opposite corner defines the size.
                if (pressedHandle == HANDLE_MOVE) {
                    move(event.getX() - lastX, event.getY() - lastY);
                } else if (pressedHandle != HANDLE_NONE) {
                    resize(event.getX(), event.getY());
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle hides mode-1 guidelines on the redraw.
                pressedHandle = HANDLE_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a gesture is
                // active.
                return pressedHandle != HANDLE_NONE;
        }
    }

    private int findHandle(float x, float y) {
        // Corners are tested before the interior, and in this order, so a touch near a corner
        // resizes rather than moves. In a small window, the earlier corner in the list wins.
        if (near(x, y, cropRect.left, cropRect.top)) {
            return HANDLE_TOP_LEFT;
        } else if (near(x, y, cropRect.right, cropRect.top)) {
            return HANDLE_TOP_RIGHT;
        } else if (near(x, y, cropRect.left, cropRect.bottom)) {
            return HANDLE_BOTTOM_LEFT;
        } else if (near(x, y, cropRect.right, cropRect.bottom)) {
            return HANDLE_BOTTOM_RIGHT;
        } else if (cropRect.contains(x, y)) {
            return HANDLE_MOVE;
        }
        return HANDLE_NONE;
    }

    private boolean near(float x, float y, float px, float py) {
        // Hit areas are squares with sides of twice touchRadius, centred on each corner.
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    private void move(float dx, float dy) {
        // Clamps dx between the gaps to the bitmap's left and right edges; with the window 20 px
        // from the left edge, a drag of −50 becomes −20.
        dx = Math.max(bitmapRect.left - cropRect.left, Math.min(bitmapRect.right - cropRect.right, dx));
        dy = Math.max(bitmapRect.top - cropRect.top, Math.min(bitmapRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /**
     * The corner opposite the pressed one stays put; the pressed corner follows the finger within
     * the bitmap. With a fixed ratio the height follows the width.
     */
    private void resize(float x, float y) {
        boolean left = pressedHandle == HANDLE_TOP_LEFT || pressedHandle == HANDLE_BOTTOM_LEFT;
        boolean top = pressedHandle == HANDLE_TOP_LEFT || pressedHandle == HANDLE_TOP_RIGHT;
        // The corner opposite the pressed one is the anchor, and the new rectangle is rebuilt from
        // it.
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        // The largest size possible is the room between the anchor and the bitmap edge on the
        // dragged side.
        float maxWidth = left ? anchorX - bitmapRect.left : bitmapRect.right - anchorX;
        float maxHeight = top ? anchorY - bitmapRect.top : bitmapRect.bottom - anchorY;

        // Finger distance from the anchor, raised to minSize and capped at the room. Example:
        // anchor at x 100, bitmap right edge 500, finger at 700 gives min(400, 600) = 400. A
        // finger past the anchor gives a negative distance, which becomes minSize.
        float width = Math.min(maxWidth, Math.max(minSize, left ? anchorX - x : x - anchorX));
        float height = Math.min(maxHeight, Math.max(minSize, top ? anchorY - y : y - anchorY));
        if (fixAspectRatio && aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // The height comes from the width; if it overflows, the width is cut back, e.g. ratio
            // 1, width 400 and maxHeight 250 give 250×250.
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        // A left or top handle grows the rectangle away from the anchor by subtracting the size,
        // which keeps the anchor fixed.
        float newLeft = left ? anchorX - width : anchorX;
        float newTop = top ? anchorY - height : anchorY;
        cropRect.set(newLeft, newTop, newLeft + width, newTop + height);
    }
}
