/*
 * A LinearLayout that, from either constructor, inflates its hint layout into itself.
 */
package com.syvitia.android.note.ui.lockScreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;

public class LockScreenWallPageErrorHintView extends LinearLayout {

    public LockScreenWallPageErrorHintView(Context context) {
        super(context);
        initView();
    }

    public LockScreenWallPageErrorHintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated views directly to this layout, so callers
        // need to add nothing else.
        LayoutInflater.from(getContext()).inflate(R.layout.view_lock_screen_wall_page_hint, this);
    }
}
