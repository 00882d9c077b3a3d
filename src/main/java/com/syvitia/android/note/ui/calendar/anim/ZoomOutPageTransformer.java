/*
 * Scales and fades ViewPager pages by their offset from the centre. The centred page is full size
 * and opaque, pages one page or more away sit at 85% scale and half alpha, and pages between are
 * interpolated linearly.
 */
package com.syvitia.android.note.ui.calendar.anim;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the pages beside the current one.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MIN_ALPHA);
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else {
            // For example, position 0.5 gives scale 1 - 0.5 × 0.15 = 0.925. Alpha is then 0.5 +
            // (0.075 / 0.15) × 0.5 = 0.75.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
