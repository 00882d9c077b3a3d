/*
 * A full-screen, dimmed overlay with one centered guide text, which show attaches to the given
 * activity's content view. A tap clears the first-edit flag in ConfigMng, commits it with
 * commitSync, and removes the overlay from its parent.
 */
package com.syvitia.android.note.ui.guide.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * Guide shown over a note editor the first time a note is edited; a tap closes it for good.
 */
public class NoteEditGuideView extends FrameLayout implements View.OnClickListener {
    /**
     * Kept so show can find the activity's content root.
     */
    private Activity activity;

    public NoteEditGuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(170, 0, 0, 0));
        setClickable(true);
        TextView guideText = new TextView(activity);
        guideText.setText(R.string.home_txt_guide_edit);
        guideText.setTextColor(Color.WHITE);
        guideText.setTextSize(17);
        guideText.setGravity(Gravity.CENTER);
        int pad = (int) (getResources().getDisplayMetrics().density * 32);
        guideText.setPadding(pad, pad, pad, pad);
        addView(guideText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The parent check keeps repeated show calls from adding the view twice; Android throws
        // when a view that already has a parent is added again.
        if (getParent() == null) {
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared and committed before the overlay is removed, so a later check of
        // isFirstEditGuide sees false.
        ConfigMng.setIsFirstEditGuide(false);
        ConfigMng.getInstance().commitSync();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
