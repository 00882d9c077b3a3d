/*
 * Loads an interstitial for one unit through the ShowAdView waterfall. An AdMob InterstitialAd is
 * shown directly and reported. An own ad is handed to AdActivity, and showSelfAdActivity builds
 * the AdSelfInterstitial inside that activity. Click and close events from the AdMob ad are
 * forwarded to the server and to the listener.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdActivity;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfInterstitial;
import com.syvitia.android.ad.view.BaseView;

/**
 * An interstitial of one unit: an own full-screen ad shown in AdActivity, or an AdMob
 * InterstitialAd.
 */
public class ShowAdViewInterstitial extends ShowAdView {

    private InterstitialAd interstitialAd;

    public ShowAdViewInterstitial(Context context, int unitid, IGoogleAdmob iGoogleAdmob) throws AdInitException {
        super(context, unitid, 2, iGoogleAdmob);
    }

    public void loadInterstitialAd() {
        startLoad();
    }

    @Override
    protected void loadGoogle(String googleUnitCode) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(googleUnitCode);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onGoogleLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Cleared so that showInterstitialAd refuses to show an ad from a failed step.
                interstitialAd = null;
                onGoogleFailed(errorCode);
            }

            @Override
            public void onAdClicked() {
                ServerApi.adClick(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, null, uuid);
            }

            @Override
            public void onAdClosed() {
                if (iGoogleAdmob != null) {
                    // 2 is this class's ad type, the same value passed to the base constructor.
                    iGoogleAdmob.close(2, unitid);
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * @return whether the ad was shown
     */
    public boolean showInterstitialAd() {
        if (!isLoaded()) {
            return false;
        }
        if (getLoadedChannel() == CHANNEL_ADMOB) {
            // If the field was cleared or the ad is not yet ready, the method returns false and
            // leaves the loaded state unchanged.
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                return false;
            }
            interstitialAd.show();
            ServerApi.adShow(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, 0, null, uuid);
            onShown();
            return true;
        }
        // onShown is not called here, so the ad stays loaded; the own-ad branch of
        // showSelfAdActivity calls it instead.
        AdActivity.start(context, unitid, this);
        return true;
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        if (!isLoaded()) {
            return null;
        }
        // An AdMob ad needs no view in the activity, so it is shown through showInterstitialAd and
        // null is returned.
        if (getLoadedChannel() == CHANNEL_ADMOB) {
            showInterstitialAd();
            return null;
        }
        AdSelfInterstitial adSelfInterstitial = new AdSelfInterstitial(activity, adListItem, iGoogleAdmob);
        adSelfInterstitial.initAdInterstitial(unitid, activity);
        onShown();
        return adSelfInterstitial;
    }
}
