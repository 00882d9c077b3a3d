/*
 * Supplies a ViewPager with guide pages, one for each index of three parallel arrays of icon,
 * title and description resources. instantiateItem inflates a fresh page, fills it from the arrays
 * at that index and adds it to the container. The page view itself is the key the pager gets back,
 * which is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.syvitia.android.note.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.appsinnova.android.note.R;

/**
 * 后台保活指导: one page per step that keeps the app from being closed in the background.
 */
public class PermissionProtectGuideAdapter extends PagerAdapter {
    private Context mContext;

    /**
     * icons, titles and descs are read at the same index, so all three must keep the same length
     * and order; getCount uses the length of titles alone.
     */
    private final int[] icons = {
            R.drawable.ic_note_notice_lock,
            R.drawable.ic_note_notice_automatic,
            R.drawable.ic_note_notice_battery,
            R.drawable.ic_note_notice_management
    };
    private final int[] titles = {
            R.string.settings_txt_protect_title1,
            R.string.settings_txt_protect_title2,
            R.string.settings_txt_protect_title3,
            R.string.settings_txt_protect_title4
    };
    private final int[] descs = {
            R.string.settings_txt_protect_desc1,
            R.string.settings_txt_protect_desc2,
            R.string.settings_txt_protect_desc3,
            R.string.settings_txt_protect_desc4
    };

    public PermissionProtectGuideAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_permission_protect_guide, container, false);
        ((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(icons[position]);
        ((TextView) page.findViewById(R.id.tv_guide_title)).setText(titles[position]);
        ((TextView) page.findViewById(R.id.tv_guide_desc)).setText(descs[position]);
        // The pager expects instantiateItem to attach the page itself; returning the view lets
        // destroyItem find and remove it later.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
