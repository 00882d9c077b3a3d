/*
 * Four-digit PIN pad built entirely in code: a row of four outline circles above a three-column
 * grid of keys. Each digit tap adds to a shared buffer and fills the circle at the new length. The
 * delete key returns the last filled circle to an outline and removes the last digit. When the
 * buffer reaches four digits the listener receives the PIN, and further digit taps are ignored
 * until delete or clearInput shortens it. The circles must exist before the keys are built,
 * because the key handlers read the circle list.
 */
package com.syvitia.android.note.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;

import java.util.ArrayList;

/**
 * 数字锁
 */
public class NumLockPanel extends LinearLayout {
    private LinearLayout circlesLayout;
    /**
     * One indicator for each PIN position, in order; index i shows whether digit i+1 has been
     * entered.
     */
    ArrayList<CircleImageView> circleViews;

    private int circleColor;
    private int largeSize;
    private int smallSize;
    private int textColor;
    private int circleSize;
    private int strokeWidth;
    private int keySize;
    /**
     * Eleven labels placed row by row in three columns; the empty label at index 9 is a hidden
     * spacer that puts 0 under 8.
     */
    private String[] numberKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0"};
    /**
     * The digits typed so far; its length equals the number of filled circles.
     */
    StringBuilder enteredDigits;
    private Vibrator vibrator;

    @SuppressLint("AppCompatCustomView")
    public class CircleImageView extends ImageView {
        Paint mPaint = new Paint();
        private int mHeight;
        private int mWidth;

        public CircleImageView(Context context) {
            this(context, null);
        }

        private CircleImageView(Context context, AttributeSet attrs) {
            this(context, null, 0);
        }

        private CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, null, 0);
            mPaint.setStyle(Paint.Style.STROKE);
            // The outer fields are read only once, at construction, so changing them later leaves
            // existing circles as they are.
            mPaint.setColor(circleColor);
            mPaint.setStrokeWidth(strokeWidth);
            mPaint.setAntiAlias(true);
        }


        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            mWidth = width;
            mHeight = height;
        }

        @Override
        public void draw(Canvas canvas) {
            // The circle is drawn before the image content, centered, with a radius of half the
            // width minus 6px; width 27 gives 13 - 6 = 7, and the height plays no part.
            canvas.drawCircle(mWidth / 2, mHeight / 2, mWidth / 2 - 6, mPaint);
            super.draw(canvas);
        }

        /**
         * Returns the circle to an outline, marking its position as not entered.
         */
        public final void resetStyle() {
            mPaint.setStyle(Paint.Style.STROKE);
            invalidate();
        }
    }

    public NumLockPanel(Context context) {
        this(context, null);
    }

    public NumLockPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumLockPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are converted from dp once, at construction, using the current display density.
        largeSize = dpToPx(context, 21);
        smallSize = dpToPx(context, 15);
        textColor = context.getResources().getColor(R.color.text_color_t1);
        circleColor = context.getResources().getColor(R.color.text_color_t3);
        circleSize = dpToPx(context, 10);
        keySize = dpToPx(context, 66);
        strokeWidth = dpToPx(context, 2);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        setOrientation(VERTICAL);
        setGravity(14);

        // Builds the circles before the keys because the key handlers look up circleViews.
        buildCircleLayout();
        buildLayout(context);
    }

    private void buildCircleLayout() {
        circlesLayout = new LinearLayout(getContext());
        circleViews = new ArrayList<CircleImageView>();
        enteredDigits = new StringBuilder();
        // Exactly four circles, matching the four-digit limit checked in the key handler.
        for (int i = 0; i < 4; i++) {
            CircleImageView imgView = new CircleImageView(getContext());
            circleViews.add(imgView);
            LayoutParams params = new LayoutParams(circleSize, circleSize);
            params.leftMargin = dpToPx(getContext(), 4);
            params.rightMargin = dpToPx(getContext(), 4);
            imgView.setPadding(dpToPx(getContext(), 2), dpToPx(getContext(), 2), dpToPx(getContext(), 2), dpToPx(getContext(), 2));
            imgView.setLayoutParams(params);
            circlesLayout.addView(imgView);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = dpToPx(getContext(), 15);
        circlesLayout.setLayoutParams(params);
        addView(circlesLayout);
    }


    private void buildLayout(Context context) {
        GridLayout numPadLayout = new GridLayout(getContext());
        numPadLayout.setColumnCount(3);

        for (int i = 0; i < numberKeys.length; i++) {
            // Each key is inflated from the same item layout; only the text view inside it listens
            // for clicks, and its label is the value entered.
            View view = View.inflate(context, R.layout.item_number_panel, null);
            TextView number = view.findViewById(R.id.tv_num);
            number.setText(numberKeys[i]);
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once four digits have been entered, further taps do nothing.
                    if (enteredDigits.length() < 4) {
                        TextView textView = (TextView) v;
                        String key = textView.getText().toString();
                        enteredDigits.append(key);
                        CircleImageView circleImageView =
                                circleViews.get(enteredDigits.length() - 1);
                        circleImageView.mPaint.setStyle(Paint.Style.FILL);
                        circleImageView.invalidate();

                        // Fires only on the tap that enters the fourth digit.
                        if (inputListener != null && enteredDigits.length() == 4) {
                            inputListener.onPinEntered(enteredDigits.toString());
                        }
                    }
                }
            });

            numPadLayout.addView(view);

            if (i == 9) {
                // Hides the blank key at index 9 but keeps its grid cell, so 0 falls in the middle
                // column.
                view.setVisibility(View.INVISIBLE);
            }
        }

        // The delete key is added last and takes the cell to the right of 0.
        View view = View.inflate(context, R.layout.item_number_panel, null);
        TextView numberText = view.findViewById(R.id.tv_num);
        numberText.setText("X");
        numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing entered, the delete key does nothing.
                if (enteredDigits.length() != 0) {
                    // The circle is reset while the length still points one past it; with "123"
                    // entered, circle 2 returns to an outline and the buffer becomes "12".
                    circleViews.get(enteredDigits.length() - 1).resetStyle();
                    enteredDigits.deleteCharAt(enteredDigits.length() - 1);
                }
            }
        });
        numPadLayout.addView(view);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        numPadLayout.setLayoutParams(params);
        addView(numPadLayout);
    }

    private static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel; 15dp at density 2.75 gives
        // 41.25 + 0.5, which truncates to 41.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 清空已输入的数字
     */
    public final void clearInput() {
        for (int i = 0; i < circleViews.size(); i++) {
            circleViews.get(i).resetStyle();
        }
        // StringBuilder.delete clamps the end index to the length, so this empties the buffer
        // whether it holds zero or four digits.
        enteredDigits.delete(0, 4);
    }

    public void setInputListener(InputListener inputListener) {
        // Only one listener is kept; setting another replaces it, and null stops notifications.
        this.inputListener = inputListener;
    }

    private InputListener inputListener;

    public interface InputListener {
        void onPinEntered(String pin);
    }
}
