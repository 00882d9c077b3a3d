/*
 * Loads a rewarded ad for one unit through the ShowAdView waterfall. An AdMob RewardedAd is shown
 * full screen over the activity, and its reward outcome is reported to the server and to the
 * listener's closeRewarded. An own ad is shown by AdSelfRewarded inside a container view.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.BaseView;

/**
 * A rewarded ad of one unit: an own rewarded video, or an AdMob RewardedAd.
 */
public class ShowAdViewReward extends ShowAdView {

    private RewardedAd rewardedAd;
    /**
     * Kept from the step that loaded, so reward events name the Google unit that filled.
     */
    private String googleUnitCode;

    public ShowAdViewReward(Context context, int unitid, IGoogleAdmob iGoogleAdmob) throws AdInitException {
        super(context, unitid, 4, iGoogleAdmob);
    }

    public void loadRewardedAd() {
        startLoad();
    }

    @Override
    protected void loadGoogle(String googleUnitCode) {
        this.googleUnitCode = googleUnitCode;
        rewardedAd = new RewardedAd(context, googleUnitCode);
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                onGoogleLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Cleared so that showRewardedAd returns early after a failed step.
                rewardedAd = null;
                onGoogleFailed(errorCode);
            }
        });
    }

    /**
     * Shows the ad: an own one inside viewGroup, an AdMob one full screen over activity.
     */
    public void showRewardedAd(Activity activity, ViewGroup viewGroup) {
        if (!isLoaded()) {
            return;
        }
        if (getLoadedChannel() == CHANNEL_ADMOB) {
            // An ad that is missing or not yet ready leaves the loaded state as it is, and nothing
            // is shown.
            if (rewardedAd == null || !rewardedAd.isLoaded()) {
                return;
            }
            // The loaded state is cleared before showing, so a second call returns at the first
            // check even while the ad is open.
            onShown();
            ServerApi.adShow(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, 0, null, uuid);
            rewardedAd.show(activity, new RewardedAdCallback() {
                // One flag per show: it is set once the user earns the reward and read when the ad
                // closes.
                private boolean earned = false;

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    earned = true;
                    ServerApi.excitationEvent(context.getApplicationContext(), null, unitid, ServerApi.GOOGLESOURCE, googleUnitCode, 1);
                }

                @Override
                public void onRewardedAdClosed() {
                    // A close without a reward is reported with 0; an earned reward was already
                    // reported with 1.
                    if (!earned) {
                        ServerApi.excitationEvent(context.getApplicationContext(), null, unitid, ServerApi.GOOGLESOURCE, googleUnitCode, 0);
                    }
                    if (iGoogleAdmob != null) {
                        iGoogleAdmob.closeRewarded(null, earned);
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // A failure to show ends with no reward; the loaded state was already cleared
                    // above.
                    if (iGoogleAdmob != null) {
                        iGoogleAdmob.closeRewarded(null, false);
                    }
                }
            });
            return;
        }
        // Own path: the video is built inside viewGroup.
        AdSelfRewarded adSelfRewarded = new AdSelfRewarded(activity, adListItem, iGoogleAdmob);
        adSelfRewarded.initAdRewarded(unitid, viewGroup);
        onShown();
    }

    @Override
    public BaseView showSelfAdActivity(Activity activity) {
        if (!isLoaded()) {
            return null;
        }
        ViewGroup parent = activity.findViewById(com.appsinnova.android.note.R.id.layout_reward);
        // The AdMob branch runs even when the container is missing, since that ad needs none. The
        // own ad needs layout_reward and is returned as the view.
        if (getLoadedChannel() == CHANNEL_ADMOB) {
            showRewardedAd(activity, parent);
            return null;
        }
        if (parent == null) {
            return null;
        }
        AdSelfRewarded adSelfRewarded = new AdSelfRewarded(activity, adListItem, iGoogleAdmob);
        adSelfRewarded.initAdRewarded(unitid, parent);
        onShown();
        return adSelfRewarded;
    }
}
