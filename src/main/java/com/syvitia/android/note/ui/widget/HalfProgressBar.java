/*
 * Draws a semicircular progress gauge across the top half of an oval: a slightly thicker
 * background arc, then a progress arc whose sweep is progress divided by maxProgress. Colors come
 * from XML attributes, and the progress color can also be set at runtime. setProgress clamps its
 * value and asks for a redraw, and onDraw reads the current fields each time it runs.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.appsinnova.android.note.R;

public class HalfProgressBar extends View {
    //最大进度
    private int maxProgress = 100;
    //进度条画笔宽度
    private float strokeWidth = 9;
    //进度条弧边距
    private float arcInset = 20;

    //进度
    private int progress = 0;
    /**
     * Bounding oval shared by both arcs; it is recomputed on every draw.
     */
    private RectF arcRect;
    /**
     * One paint serves both arcs, so its color and stroke width are set again before each arc.
     */
    private Paint paint;

    private int progressColor;
    private int backgroundColor;

    public HalfProgressBar(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public HalfProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public HalfProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values below 0 become 0 and values above maxProgress become maxProgress, so 150 with a max
     * of 100 stores 100; postInvalidate allows calls from any thread.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * Leaves the current progress as it is and asks for no redraw; the new max takes effect at the
     * next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        postInvalidate();
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HalfProgressBarStyle);
        // Both colors default to yellow.
        progressColor = typedArray.getColor(R.styleable.HalfProgressBarStyle_hpbProgressColor, Color.YELLOW);
        backgroundColor = typedArray.getColor(R.styleable.HalfProgressBarStyle_hpbBackgroundColor, Color.YELLOW);

        typedArray.recycle();

        // Stroke style with round caps draws arcs with rounded ends instead of filled wedges.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置画笔为空心
        paint.setStyle(Paint.Style.STROKE);
        //设置paint的笔刷，圆形，
        paint.setStrokeCap(Paint.Cap.ROUND);

        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mWidth = getWidth();
        //画进度底色
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth + 2);

        // Every side of the oval is derived from the width, never the height; width 300 gives left
        // 4.5, top 20, right 290 and bottom 290.
        arcRect.left = strokeWidth / 2;
        arcRect.top = arcInset;
        arcRect.right = mWidth - arcInset / 2;
        arcRect.bottom = mWidth - arcInset / 2;
        // Starts at 180 degrees (the left side) and sweeps 180 degrees clockwise over the top to
        // the right side.
        canvas.drawArc(arcRect, 180, 180, false, paint);

        //画进度
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        // The sweep is progress/max of 180 degrees, so 40 of 100 gives 72 degrees; the background
        // arc was drawn 2px wider, so it shows around this one.
        canvas.drawArc(arcRect, 180, (float) progress / maxProgress * 180, false, paint);
    }
}
