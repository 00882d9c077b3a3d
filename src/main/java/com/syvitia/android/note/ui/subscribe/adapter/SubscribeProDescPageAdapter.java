/*
 * Supplies a ViewPager with one static page for each Pro right, taking the icon and title from two
 * parallel resource arrays at the page index. Pages are inflated fresh in instantiateItem, added
 * to the container and returned as their own key. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.syvitia.android.note.ui.subscribe.adapter;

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
 * Pages of the Pro rights: one icon and title each.
 */
public class SubscribeProDescPageAdapter extends PagerAdapter {
    /**
     * ICONS and TITLES are read at the same index and getCount uses the length of ICONS, so TITLES
     * needs at least as many entries.
     */
    private static final int[] ICONS = {
            R.drawable.note_pro_cloud,
            R.drawable.note_pro_task,
            R.drawable.note_pro_share,
            R.drawable.note_pro_tag,
    };
    private static final int[] TITLES = {
            R.string.pro_txt_cloud,
            R.string.pro_txt_add_list,
            R.string.pro_txt_share_note,
            R.string.pro_txt_create_label,
    };

    private Context mContext;

    public SubscribeProDescPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_pro_desc_page, container, false);
        ((ImageView) page.findViewById(R.id.iv_icon)).setImageResource(ICONS[position]);
        ((TextView) page.findViewById(R.id.tv_title)).setText(TITLES[position]);
        // The pager expects the page to be attached here; destroyItem removes it again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
