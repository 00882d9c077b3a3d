/*
 * Inflates layout_main_recycler_view into itself on construction, whether created from code or
 * from XML, and adds no behaviour of its own.
 */
package com.syvitia.android.note.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;

/**
 * 首页列表
 */
public class MainChildRecyclerView extends FrameLayout {
    public MainChildRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MainChildRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Passing this as the root attaches the inflated views as children of this FrameLayout.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_main_recycler_view, this);
    }
}
