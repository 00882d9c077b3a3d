/*
 * Shows a self-served banner image inside a parent container and reports its show, click and close
 * events through BaseView.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appsinnova.android.note.R;
import com.bumptech.glide.Glide;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

public class AdSelfBanner extends BaseView {
    private static String TAG = "AdBanner";

    public AdSelfBanner(Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob){
        super(context,adListItem,iGoogleAdmob);
    }
    public AdSelfBanner(final Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public LifeListener getLifeListener() {
        // Provides no lifecycle listener, so this banner reacts to no host lifecycle events.
        return null;
    }

    /**
     * Replaces the parent's children with this view; the image stays hidden until a banner item
     * exists, and its path is always prefixed with the ad domain. A show is reported whenever
     * adListItem is set, even when it has no banner item, and nothing is reported when adListItem
     * is null.
     */
    public void showSelfBanner(ViewGroup parent){
        inflate(getContext(), R.layout.view_banner,this);
        mainView = findViewById(R.id.av_img);
        mainView.setVisibility(View.GONE);
        parent.removeAllViews();
        parent.addView(this);

        parent.setVisibility(View.VISIBLE);

        if (adListItem!=null){
            GetAdListItemImageItem item = adListItem.getBannerItem();
            if (item!=null){
                String imgurl = item.getUrl();
                imgurl = Contrl.getAdDomain(getContext()) + imgurl;
                Glide.with(getContext()).load(imgurl).into((ImageView) mainView);
                mainView.setVisibility(View.VISIBLE);
                mainView.setOnClickListener(v -> {
                    clickAd();
                });
            }
            reportShowEvent();
        }
    }

    @Override
    public void close() {
        setVisibility(GONE);
        closeAdReport();
        isClose = true;
    }
}
