package com.syvitia.app.framework.wl.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * ImageView that loads its picture from a path or URL, showing an error image when that fails.
 */
public class AvatarImageView extends AppCompatImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String path, int errorRes) {
        Glide.with(getContext()).load(path).error(errorRes).into(this);
    }
}
