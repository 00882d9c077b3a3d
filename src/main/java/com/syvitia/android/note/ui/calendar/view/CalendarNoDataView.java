/*
 * Builds an empty-state panel in code: a vertical, centered LinearLayout with a square icon and,
 * below it, a gray 14sp hint text. Both children are public fields, so the host sets the image and
 * the text directly after construction.
 */
package com.syvitia.android.note.ui.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Empty state of a calendar day page: an icon above a hint text.
 */
public class CalendarNoDataView extends LinearLayout {

    public ImageView iconView;
    public TextView tipView;

    public CalendarNoDataView(Context context) {
        this(context, null);
    }

    public CalendarNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 60dp in pixels, rounded down by the int cast. At density 2.0 this is 120px, and the
        // tip's top margin below is a fifth of it, 24px.
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(size, size));
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(Color.GRAY);
        tipView.setTextSize(14);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = size / 5;
        addView(tipView, tipParams);
    }
}
