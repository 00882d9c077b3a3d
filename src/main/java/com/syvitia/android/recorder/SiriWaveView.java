/*
 * Draws animated sine waves across the view's width, each shaped by a parabolic envelope that is
 * zero at the edges and largest in the middle. initAttributes reads the style values from XML and
 * starts an infinite ObjectAnimator on the "amplitude" property, whose setter posts a redraw each
 * time it runs. Each onDraw then advances the phase, so the animator drives the motion. setMaxAmp
 * sets a target height that onDraw approaches one unit per wave drawn. Each wave is coloured from
 * setWaveColors by index, or with the single default colour.
 */
package com.syvitia.android.recorder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.appsinnova.android.note.R;

public class SiriWaveView extends View {
    /**
     * Number of sine cycles across the width for the first wave; later waves use fewer.
     */
    private float frequency = 1.5f;
    private float baseAmplitude = 0.0f;
    private int waveCount = 2;
    /**
     * Radians added to the phase on every draw.
     */
    private float phaseSpeed = 0.15f;
    private float phaseShift = 0.0f;
    /**
     * The wave baseline is the view height divided by this, so 2 centres it.
     */
    private float heightDivisor = 2.0f;
    /**
     * Floor for the per-frame amplitude factor in onDraw.
     */
    private float minAmplitude = 1.0f;
    private int defaultColor;

    private Path mPath;
    private Paint mPaint;

    private int[] waveColors;

    /**
     * Target envelope height; currentMaxAmp is the height drawn and moves toward this one unit at
     * a time.
     */
    private float maxAmp;
    private float currentMaxAmp;
    private float phase;
    private float amplitude;
    public ObjectAnimator animator;


    public SiriWaveView(Context context) {
        super(context);
        if (isInEditMode()) {
            // In the layout editor no attributes are read, no paint is created and no animation
            // starts.
            return;
        }
        initAttributes(context, null);
    }

    public SiriWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        initAttributes(context, attrs);
    }

    public SiriWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        initAttributes(context, attrs);
    }

    public void setWaveColors(int[] colors) {
        waveColors = colors;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SiriWaveView);

        frequency = typedArray.getFloat(R.styleable.SiriWaveView_frequency,
                frequency);

        baseAmplitude = typedArray.getFloat(
                R.styleable.SiriWaveView_baseAmplitude, baseAmplitude);

        phaseSpeed = typedArray.getFloat(R.styleable.SiriWaveView_phaseSpeed,
                phaseSpeed);

        phaseShift = typedArray.getFloat(R.styleable.SiriWaveView_phaseShift,
                phaseShift);

        // currentMaxAmp starts at 0 unless the attribute is set, and maxAmp is copied from it
        // below, so no ramp runs at startup.
        currentMaxAmp = typedArray.getDimension(
                R.styleable.SiriWaveView_maxAmplitude, currentMaxAmp);
        defaultColor = typedArray.getColor(R.styleable.SiriWaveView_waveColor,
                defaultColor);

        heightDivisor = typedArray.getFloat(
                R.styleable.SiriWaveView_heightDivisor, heightDivisor);

        waveCount = typedArray.getInteger(R.styleable.SiriWaveView_waveCount,
                waveCount);

        // The stroke defaults to 2 pixels when the attribute is absent.
        int strokeWidth = typedArray.getDimensionPixelSize(
                R.styleable.SiriWaveView_strokeWidth, 2);

        mPath = new Path();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(defaultColor);

        maxAmp = currentMaxAmp;


        typedArray.recycle();
        startAnimation();
    }

    private void startAnimation() {
        if (animator == null) {
            // The animator sets the "amplitude" property by reflection through setAmplitude;
            // infinite repeats keep redraws coming while it runs.
            animator = ObjectAnimator.ofFloat(
                    this,
                    "amplitude",
                    1f);
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // The guard stops a second call from restarting a running animation.
        if (!animator.isRunning()) {
            animator.start();
        }

    }

    /**
     * Only the target changes here; onDraw ramps currentMaxAmp toward it.
     */
    public void setMaxAmp(int maxAmp) {
        this.maxAmp = maxAmp;
        postInvalidate();
    }


    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        postInvalidate();
    }


    private float getAmplitude() {
        return this.amplitude;
    }


    public final void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }
    }

    public void setWaveColor(int color) {
        defaultColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        phase += phaseSpeed;
        // The amplitude factor is reset each frame to the larger of minAmplitude and
        // baseAmplitude, which is 1 with the defaults.
        amplitude = Math.max(minAmplitude, baseAmplitude);

        for (int a = 0; a < waveCount; a++) {
            float halfHeight = getHeight() / heightDivisor;
            float width = getWidth();
            float mid = width / 2;

            // With 2 waves, progress is 1.0 and then 0.5, so the second wave shows half as many
            // cycles.
            float progress = 1.0f - (float) a / waveCount;

            // Step the current amplitude one unit towards the target per frame
            if (this.maxAmp > this.currentMaxAmp) {
                this.currentMaxAmp += 1;
            } else if (this.maxAmp < this.currentMaxAmp) {
                this.currentMaxAmp -= 1;
            }
            float mCurrentMapAmp = this.currentMaxAmp;
            float amplitude = this.amplitude * 1.0f;
            mPath.reset();
            for (int i = 0; i < width; i++) {
                // Parabolic envelope: 1 at the center, 0 at both edges
                double scale = (float) (-Math.pow(1.0f / mid * (i - mid), 2.0) + 1.0) * mCurrentMapAmp * amplitude;
                double x = 2 * Math.PI * (i / width) * frequency * progress + phase + phaseShift;
                // y swings above and below the baseline at halfHeight by up to the envelope
                // height.
                float y = (float) (scale * Math.sin(x) + halfHeight);
                if (i == 0) {
                    mPath.moveTo(i, y);
                } else {
                    mPath.lineTo(i, y);
                }
            }
            // Waves beyond the length of the colour array, or all waves when no array is set, use
            // the default colour.
            if (waveColors != null && a < waveColors.length) {
                mPaint.setColor(waveColors[a]);
            } else {
                mPaint.setColor(defaultColor);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
