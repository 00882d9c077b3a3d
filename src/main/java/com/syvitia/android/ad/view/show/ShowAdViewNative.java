/*
 * Loads a native ad for one unit through the ShowAdView waterfall and shows it in a parent view.
 * The ad is either an AdMob UnifiedNativeAd rendered by AdNative from a template layout or an own
 * ad drawn by AdSelfNative. Optional AdMob options are kept from loadNativeAd and applied to every
 * Google step. After showing, the view is resized to any positive width and height given, and the
 * loaded state is cleared.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.appsinnova.android.note.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdNative;
import com.syvitia.android.ad.view.AdSelfNative;
import com.syvitia.android.ad.view.BaseView;

/**
 * A native ad of one unit: an own native ad (AdSelfNative) or an AdMob UnifiedNativeAd in a
 * template (AdNative), in the small or the medium size.
 */
public class ShowAdViewNative extends ShowAdView {

    /**
     * Size codes passed on to AdNative and AdSelfNative.
     */
    public static final int TYPE_SMALL = 1;
    public static final int TYPE_MEDIUM = 2;

    /**
     * Holds the latest AdMob ad; when a different one loads, the old one is destroyed and
     * replaced.
     */
    public UnifiedNativeAd unifiedNativeAd;
    private NativeAdOptions nativeAdOptions;

    public ShowAdViewNative(Context context, int unitid, IGoogleAdmob iGoogleAdmob) throws AdInitException {
        super(context, unitid, 3, iGoogleAdmob);
    }

    public void loadNativeAd(int size, NativeAdOptions nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
        startLoad();
    }

    @Override
    protected void loadGoogle(String googleUnitCode) {
        AdLoader.Builder builder = new AdLoader.Builder(context, googleUnitCode)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // A different earlier ad is destroyed so only the current one is held; the
                        // same object arriving again is kept.
                        if (unifiedNativeAd != null && unifiedNativeAd != ad) {
                            unifiedNativeAd.destroy();
                        }
                        unifiedNativeAd = ad;
                        onGoogleLoaded();
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        onGoogleFailed(errorCode);
                    }

                    @Override
                    public void onAdClicked() {
                        ServerApi.adClick(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, null, uuid);
                    }
                });
        // Without options the loader uses its own defaults.
        if (nativeAdOptions != null) {
            builder.withNativeAdOptions(nativeAdOptions);
        }
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    public void showNativeAd(ViewGroup parent, int size, int width, int height) {
        // Uses the view_native template and passes app_ad_position as the position as well.
        showNativeAdCustomTemplateView(parent, size, width, height, R.layout.view_native, app_ad_position);
    }

    /**
     * layoutId is the template layout of an AdMob ad (it holds my_template_small and
     * my_template_medium); an own ad uses its own layout.
     */
    public void showNativeAdCustomTemplateView(ViewGroup parent, int size, int width, int height, int layoutId, String position) {
        if (!isLoaded() || parent == null) {
            return;
        }
        if (getLoadedChannel() == CHANNEL_ADMOB) {
            if (unifiedNativeAd == null) {
                return;
            }
            // AdMob path: before showing, the template gets white as its primary colour and black
            // as its primary text colour.
            AdNative adNative = new AdNative(size, parent, unifiedNativeAd);
            adNative.setColorPrimaryId(android.R.color.white);
            adNative.setTextColorPrimaryId(android.R.color.black);
            adNative.showNative(layoutId, uuid, unitid, position, app_ad_position);
            setSize(parent, width, height);
            onShown();
            return;
        }
        // Own path: the parent's children are replaced by a single AdSelfNative of the requested
        // size.
        AdSelfNative adSelfNative = new AdSelfNative(parent.getContext(), adListItem, iGoogleAdmob);
        adSelfNative.setAdSize(size);
        parent.removeAllViews();
        parent.addView(adSelfNative);
        // The content goes inside the ad view, so its close() and its visibility checks act on
        // what is on screen.
        adSelfNative.setParentLayout(adSelfNative);
        adSelfNative.showSelfNativeAd(unitid);
        // The own ad view is resized rather than the parent, using the layout params it received
        // from addView above.
        setSize(adSelfNative, width, height);
        parent.setVisibility(android.view.View.VISIBLE);
        onShown();
    }

    private void setSize(android.view.View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only positive sizes are applied; for example, width 300 with height 0 sets the width and
        // keeps the height. Nothing changes when both are 0 or less, or when the view has no
        // layout params.
        if (lp == null || (width <= 0 && height <= 0)) {
            return;
        }
        if (width > 0) {
            lp.width = width;
        }
        if (height > 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        ViewGroup parent = activity.findViewById(R.id.layout_reward);
        if (parent == null || !isLoaded()) {
            return null;
        }
        // Medium size with 0 and 0, so the view keeps its layout size.
        showNativeAd(parent, TYPE_MEDIUM, 0, 0);
        return parent.getChildCount() > 0 && parent.getChildAt(0) instanceof BaseView ? (BaseView) parent.getChildAt(0) : null;
    }
}
