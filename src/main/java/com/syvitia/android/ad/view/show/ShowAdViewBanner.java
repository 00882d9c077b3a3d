/*
 * Loads a banner for one unit through the ShowAdView waterfall and shows it in a container. The
 * banner is either an AdMob AdView built for each Google step or an own banner drawn by
 * AdSelfBanner from the loaded ad item. Showing clears the loaded state through onShown.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfBanner;
import com.syvitia.android.ad.view.BaseView;

/**
 * A banner of one unit: an own banner image or an AdMob AdView.
 */
public class ShowAdViewBanner extends ShowAdView {

    /**
     * Size used for AdMob steps; loadBanner keeps the default BANNER when passed null.
     */
    private AdSize adSize = AdSize.BANNER;
    private AdView adView;

    public ShowAdViewBanner(Context context, int unitid, IGoogleAdmob iGoogleAdmob) throws AdInitException {
        super(context, unitid, 1, iGoogleAdmob);
    }

    public void loadBanner(AdSize adSize) {
        if (adSize != null) {
            this.adSize = adSize;
        }
        startLoad();
    }

    @Override
    protected void loadGoogle(String googleUnitCode) {
        // Each Google step creates a fresh AdView. On failure that view is destroyed and cleared,
        // so showBanner's null check never uses a failed one.
        adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(googleUnitCode);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onGoogleLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.destroy();
                adView = null;
                onGoogleFailed(errorCode);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showBanner(ViewGroup viewGroup) {
        if (!isLoaded()) {
            return;
        }
        if (getLoadedChannel() == CHANNEL_ADMOB && adView != null) {
            // A view that still has a parent cannot be added to another one, so it is detached
            // first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
            viewGroup.setVisibility(View.VISIBLE);
            onShown();
            return;
        }
        // Own-banner path, also taken when the channel is AdMob but adView is null.
        AdSelfBanner adSelfBanner = new AdSelfBanner(viewGroup.getContext(), adListItem, iGoogleAdmob);
        adSelfBanner.unitid = unitid;
        adSelfBanner.showSelfBanner(viewGroup);
        onShown();
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        // Shows the banner into the ad activity's layout_reward container and returns its first
        // child only when that child is a BaseView.
        ViewGroup parent = activity.findViewById(com.appsinnova.android.note.R.id.layout_reward);
        if (parent == null || !isLoaded()) {
            return null;
        }
        showBanner(parent);
        return parent.getChildCount() > 0 && parent.getChildAt(0) instanceof BaseView ? (BaseView) parent.getChildAt(0) : null;
    }
}
