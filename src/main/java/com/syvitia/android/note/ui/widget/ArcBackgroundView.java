/*
 * Custom view that fills its area with a vertical two-color gradient whose top edge is a quadratic
 * curve. The constructor reads the colors and the curve height from XML attributes, and onMeasure
 * stores the size. onDraw rebuilds the path on every frame from that size, and reuses the shape
 * and the gradient until the size changes.
 */
package com.syvitia.android.note.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;

import com.syvitia.util.DensityUtil;
import com.appsinnova.android.note.R;

public class ArcBackgroundView extends View {
    /**
     * Gradient stops from top to bottom: the end color comes first, then the start color.
     */
    private int[] mColors;
    private int startColor;
    private int endColor;
    private LinearGradient gradient;
    private Path mPath;
    private int arcHeight;
    private int mWidth;
    private int mHeight;
    private ShapeDrawable shapeDrawable;
    private PathShape pathShape;

    public ArcBackgroundView(Context context) {
        this(context, null);
    }

    public ArcBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.ArcBackgroundView);
        startColor = mArray.getColor(R.styleable.ArcBackgroundView_arcStartColor, startColor);
        endColor = mArray.getColor(R.styleable.ArcBackgroundView_arcEndColor, endColor);
        // Curve height in pixels; the default of 0 puts the curve's control point at y=0.
        arcHeight = mArray.getDimensionPixelOffset(R.styleable.ArcBackgroundView_arcHeight, 0);
        mPath = new Path();

        mArray.recycle();

        mColors = new int[]{endColor, startColor};

        shapeDrawable = new ShapeDrawable();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is read straight from the specs, so under a wrap_content spec it is the
        // parent's limit, not a size worked out from content.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // The curve runs from 110dp on the left edge to 70dp on the right, with its control point
        // at a quarter of the width and twice arcHeight; for example, width 400 and arcHeight 30
        // give a control point of (100, 60).
        mPath.moveTo(0, DensityUtil.dp2px(110.0F));
        mPath.quadTo(mWidth / 4, arcHeight * 2, mWidth, DensityUtil.dp2px(70.0F));
        // The right edge, the bottom and the left edge close the area under the curve, and that
        // area is what gets filled.
        mPath.lineTo(mWidth, mHeight);
        mPath.lineTo(0, mHeight);
        mPath.close();

        // The shape and the gradient are built on the first draw and rebuilt whenever the size
        // changes.
        if (pathShape == null || pathShape.getWidth() != mWidth || pathShape.getHeight() != mHeight) {
            pathShape = new PathShape(mPath, mWidth, mHeight);
            gradient = new LinearGradient(0, 0, 0, mHeight, mColors, null, Shader.TileMode.CLAMP);
        }
        // The bounds match the size the shape was built with, so the path is drawn at a 1:1 scale.
        shapeDrawable.setShape(pathShape);
        shapeDrawable.setBounds(0, 0, mWidth, mHeight);
        shapeDrawable.getPaint().setShader(gradient);
        shapeDrawable.draw(canvas);
    }
}
