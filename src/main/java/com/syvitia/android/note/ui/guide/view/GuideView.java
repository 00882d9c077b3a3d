/*
 * A full-screen, dimmed overlay that starts hidden and shows one centered white text, chosen from
 * a two-entry table by setFlag. show makes it visible above its siblings. When the hosting context
 * is MainHomeActivity, a tap hands closing to that activity. Otherwise the view hides itself and
 * leaves its parent.
 */
package com.syvitia.android.note.ui.guide.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.MainHomeActivity;

/**
 * Full-screen guide overlay for the home screen. The flag picks the guide text; a tap closes it.
 */
public class GuideView extends FrameLayout implements View.OnClickListener {
    /**
     * Indexed by flag; setFlag maps any value outside 0..1 to entry 0.
     */
    private static final int[] GUIDE_TEXTS = {R.string.home_txt_guide_list, R.string.home_txt_guide_sync};

    private TextView guideText;
    private int flag;

    public GuideView(Context context) {
        super(context);
        // Alpha 170 of 255 gives a dim black backdrop, and setClickable lets the overlay take
        // touches so they do not reach the views below.
        setBackgroundColor(Color.argb(170, 0, 0, 0));
        setClickable(true);
        setVisibility(GONE);
        guideText = new TextView(context);
        guideText.setTextColor(Color.WHITE);
        guideText.setTextSize(17);
        guideText.setGravity(Gravity.CENTER);
        int pad = (int) (getResources().getDisplayMetrics().density * 32);
        guideText.setPadding(pad, pad, pad, pad);
        addView(guideText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
        setFlag(0);
    }

    public void setFlag(int flag) {
        this.flag = flag;
        // Flag 1 shows the second text; flag 5 or -1 falls back to the first, while the field
        // keeps the raw value.
        guideText.setText(GUIDE_TEXTS[flag >= 0 && flag < GUIDE_TEXTS.length ? flag : 0]);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Raises this view above its siblings in the parent so it is drawn over the home content.
        bringToFront();
    }

    @Override
    public void onClick(View v) {
        // closeGuide then does the closing, and this view neither hides nor removes itself.
        if (getContext() instanceof MainHomeActivity) {
            ((MainHomeActivity) getContext()).closeGuide();
            return;
        }
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
