package com.syvitia.android.note.res;

import com.appsinnova.android.note.R;

/**
 * The attribute sets of the app's custom views, in the index order their readers use.
 */
public final class StyleableAttrs {
    public static final int[] HalfProgressBarStyle = R.styleable.HalfProgressBarStyle;
    public static final int[] MaxHeightRecyclerView = R.styleable.MaxHeightRecyclerView;
    public static final int[] ArcBackgroundView = R.styleable.ArcBackgroundView;

    private StyleableAttrs() {
    }
}
