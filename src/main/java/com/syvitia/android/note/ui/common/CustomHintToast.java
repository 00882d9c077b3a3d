/*
 * A horizontal bar with a white message and an action text that stays hidden until it is given
 * text; the bar itself starts hidden. show, showHint and hide share one Runnable that sets the bar
 * GONE. Each call first removes any pending run of it, so only the latest call decides when the
 * bar disappears. showHint and hide post it with a 3000 ms delay, and show posts nothing.
 */
package com.syvitia.android.note.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;

/**
 * In-page toast bar: a message and an optional action (for example "Restore"). showHint() shows it
 * for a few seconds, show() until hide().
 */
public class CustomHintToast extends LinearLayout {
    /**
     * Delay in milliseconds before hideRunnable runs, used by both showHint and hide.
     */
    private static final long HINT_DURATION = 3000L;

    private TextView hintText;
    private TextView cancelText;
    /**
     * The single hide action; because one instance is shared, removeCallbacks can cancel a pending
     * hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public CustomHintToast(Context context) {
        super(context);
        init(context);
    }

    public CustomHintToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.text_color_t1);
        // 12dp in pixels, for example 36px at density 3.0, used for the bar's padding and the gap
        // before the action text.
        int pad = (int) (getResources().getDisplayMetrics().density * 12);
        setPadding(pad, pad, pad, pad);
        hintText = new TextView(context);
        hintText.setTextColor(getResources().getColor(R.color.white));
        addView(hintText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        cancelText = new TextView(context);
        cancelText.setTextColor(getResources().getColor(R.color.general_color_2));
        cancelText.setPadding(pad, 0, 0, 0);
        cancelText.setVisibility(GONE);
        addView(cancelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
        // Null or empty text hides the action, leaving only the message.
        cancelText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setOnClickCancelListener(OnClickListener listener) {
        cancelText.setOnClickListener(listener);
    }

    /**
     * Shown until hide().
     */
    public void show() {
        // Cancels a pending hide from an earlier showHint or hide, which would otherwise close
        // this new showing early.
        removeCallbacks(hideRunnable);
        setVisibility(VISIBLE);
    }

    /**
     * Shown for a few seconds.
     */
    public void showHint() {
        show();
        postDelayed(hideRunnable, HINT_DURATION);
    }

    /**
     * Hidden after a short while, so a last message set just before stays readable.
     */
    public void hide() {
        // Removing first keeps repeated hide calls from stacking, so the 3000 ms restart from the
        // last call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HINT_DURATION);
    }
}
