package com.syvitia.app.framework.wl.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.dao.model.NoteLetterInfo;

/**
 * Title bar that BaseActivity puts above each page's content: a back icon, a title and a slot on
 * the right for page-specific buttons. It stays hidden until the page sets a title or uses it.
 */
public class TitleBarView extends RelativeLayout {
    /** Id of the back icon, so a shared click listener can tell it apart. */
    public static final int ID_BACK = R.id.title_bar_back;

    private ImageView mBackView;
    private TextView mTitleView;
    private LinearLayout mRightLayout;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        mBackView = findViewById(R.id.title_bar_back);
        mTitleView = findViewById(R.id.title_bar_title);
        mRightLayout = findViewById(R.id.title_bar_right);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        setVisibility(VISIBLE);
    }

    public void setTitleResColor(int color) {
        mTitleView.setTextColor(color);
    }

    /** The back icon closes the given activity. */
    public void setBackClickFinish(final Activity activity) {
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        setVisibility(VISIBLE);
    }

    public void setBackClickListener(OnClickListener listener) {
        mBackView.setOnClickListener(listener);
        setVisibility(VISIBLE);
    }

    /**
     * Sets the back icon. With a letter paper that has colours, the icon takes the paper's colour:
     * c2 for the plain return icon, t4 for the other (edited) icon.
     */
    public void setBackIcon(int iconRes, NoteLetterInfo letterInfo, boolean isReturnIcon) {
        if (letterInfo != null && letterInfo.getId() != null && letterInfo.mColors != null) {
            setBackIconColor(iconRes, isReturnIcon ? letterInfo.mColors.c2 : letterInfo.mColors.t4);
        } else {
            mBackView.setImageResource(iconRes);
        }
    }

    /** Sets the back icon tinted with a colour string such as "#RRGGBB". */
    public void setBackIconColor(int iconRes, String color) {
        Drawable drawable = AppCompatResources.getDrawable(getContext(), iconRes);
        if (drawable != null && color != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, Color.parseColor(color));
        }
        mBackView.setImageDrawable(drawable);
    }

    public void setBackIconTint(int iconRes, String color) {
        setBackIconColor(iconRes, color);
    }

    /** Puts a page's own view into the right-hand slot, replacing what was there. */
    public void setTitleBarRightLayout(View view) {
        mRightLayout.removeAllViews();
        if (view != null) {
            mRightLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    /** Click listener for the right-hand slot as a whole; null makes the slot not clickable. */
    public void setTitleBarRightLayoutListener(OnClickListener listener) {
        mRightLayout.setOnClickListener(listener);
        if (listener == null) {
            mRightLayout.setClickable(false);
        }
    }
}
