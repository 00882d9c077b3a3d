package com.syvitia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button that dims while it is pressed or disabled, so plain icons give touch feedback.
 */
public class PressedImageButton extends AppCompatImageView {
    private static final float PRESSED_ALPHA = 0.5f;

    public PressedImageButton(Context context) {
        this(context, null);
    }

    public PressedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? PRESSED_ALPHA : 1f);
    }
}
