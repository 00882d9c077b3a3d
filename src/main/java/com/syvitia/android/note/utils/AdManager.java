package com.syvitia.android.note.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.mode.AdHeadParam;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.syvitia.android.ad.view.show.ShowAdViewBanner;
import com.syvitia.android.ad.view.show.ShowAdViewInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.ad.view.show.ShowAdViewReward;
import com.syvitia.app.common.ServerConfig;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.note.AdModule;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.AdConfigRs;

import java.util.Locale;
import java.util.Random;

/**
 * The app's door to the ad SDK. An ad position of the app is the SDK's unit id; what kind of ad
 * a position holds (banner, interstitial, native, reward) comes from the ad server's config.
 * No ad is loaded or shown for a pro user.
 */
public class AdManager {

    /** Ad server base url; a system property of the same name overrides it. */
    public static final String AD_SERVER_URL = System.getProperty("note.ad.url", ServerConfig.apiBaseUrl + "ad/");
    /** Secret the ad server requests are signed with (shared with the ad server). */
    public static final String AD_SIGN_KEY = System.getProperty("note.ad.key", "note-ad-sign-key");
    /** This app's id at the ad server. */
    public static final String AD_APP_ID = System.getProperty("note.ad.app.id", "note");

    private static volatile AdManager instance;
    private final Random mRandom = new Random();

    /**
     * Told when the ad of a position has loaded (type 1 banner, 2 interstitial, 3 native,
     * 4 reward; adPos is the position) and when a rewarded ad ends.
     */
    public abstract static class AdListener {
        public void loadAdSuccess(int type, int adPos) {
        }

        public void onRewarded(AdSelfRewarded entity, boolean isVerify) {
        }
    }

    private AdManager() {
        Context context = NoteCore.getInstance().getAppContext();
        if (context != null && IGGAds.getIGGAds().getAdHeadParam() == null) {
            AdHeadParam headParam = new AdHeadParam();
            String url = AD_SERVER_URL;
            // The SDK appends routes that start with "/".
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            headParam.setUrl(url);
            headParam.setKey(AD_SIGN_KEY);
            headParam.setApp_lang(Locale.getDefault().getLanguage());
            headParam.setApp_id(context.getPackageName());
            headParam.setAd_app_id(AD_APP_ID);
            headParam.setToken("");
            IGGAds.getIGGAds().init(context, headParam, url + "/adv/v2/event");
        }
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Whether the position may offer an ad now: never for a pro user or a blacklisted ip, not
     * when the app config switched the position off, with the configured request probability,
     * and for a rewarded ad only while today's rewards are not all used.
     */
    public boolean isAdEnabled(int adPos, boolean isReward) {
        if (NoteModule.isProUser()) {
            return false;
        }
        AdModule adModule = NoteCore.getInstance().getAdModule();
        AdConfigRs config = adModule.getCurrAdConfig();
        if (config != null) {
            if (config.blackIp) {
                return false;
            }
            String key = String.valueOf(adPos);
            if (config.adSwitch != null) {
                Integer on = config.adSwitch.get(key);
                if (on != null && on == 0) {
                    return false;
                }
            }
            if (config.adReqProbability != null) {
                Integer probability = config.adReqProbability.get(key);
                if (probability != null && mRandom.nextInt(100) >= probability) {
                    return false;
                }
            }
        }
        if (isReward && adModule.isAllWatchedToday()) {
            return false;
        }
        return true;
    }

    public boolean isLoadedAd(int adPos) {
        return !NoteModule.isProUser() && AdUtils.getInstance().isLoadedAd(adPos);
    }

    /**
     * Starts loading the position's ad, with nobody to tell.
     */
    public void prepareAd(int adPos) {
        load(NoteCore.getInstance().getAppContext(), adPos, null);
    }

    public void loadAd(Context context, int adPos, AdListener listener) {
        load(context, adPos, listener);
    }

    /**
     * size (ShowAdViewNative.TYPE_SMALL / TYPE_MEDIUM) is the native template the ad is shown in
     * later, by showAd.
     */
    public void loadAd(Context context, int adPos, int size, AdListener listener) {
        load(context, adPos, listener);
    }

    private void load(Context context, int adPos, AdListener listener) {
        if (context == null || NoteModule.isProUser()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        SelfConfigListItem config = Contrl.getConfigListItem(appContext, adPos);
        if (config == null) {
            // No ad config yet: Contrl has started fetching it, a later call can load.
            return;
        }
        IGoogleAdmob callback = new Callback(listener);
        switch (config.getType()) {
            case Contrl.TYPE_BANNER:
                AdUtils.getInstance().loadBannerAd(appContext, com.google.android.gms.ads.AdSize.BANNER, adPos, callback);
                break;
            case Contrl.TYPE_INTER:
                AdUtils.getInstance().loadInterstitialAd(appContext, adPos, callback);
                break;
            case Contrl.TYPE_REWARD:
                AdUtils.getInstance().loadRewardAd(appContext, adPos, callback);
                break;
            case Contrl.TYPE_NATIVE:
            default:
                AdUtils.getInstance().loadNativeAd(appContext, adPos, callback);
                break;
        }
    }

    /**
     * Shows the position's loaded ad in container (a native one in the given template size).
     */
    public boolean showAd(ViewGroup container, int adPos, int size) {
        Context context = container.getContext();
        return show(context instanceof Activity ? (Activity) context : null, container, adPos, size);
    }

    /**
     * Shows the position's loaded ad; a rewarded one plays inside container.
     */
    public boolean showAd(Activity activity, ViewGroup container, int adPos) {
        return show(activity, container, adPos, ShowAdViewNative.TYPE_SMALL);
    }

    private boolean show(Activity activity, ViewGroup container, int adPos, int size) {
        if (NoteModule.isProUser()) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return false;
        }
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            // The screen closed while its ad loaded: the ad stays cached for the next show.
            return false;
        }
        String position = String.valueOf(adPos);
        ShowAdView showAdView = AdUtils.getInstance().getShowAdView(adPos);
        if (showAdView instanceof ShowAdViewNative) {
            return AdUtils.getInstance().showNativeAd(container, adPos, size, 0, 0, position);
        } else if (showAdView instanceof ShowAdViewBanner) {
            return AdUtils.getInstance().showBannerAd(container, adPos, position);
        } else if (showAdView instanceof ShowAdViewInterstitial) {
            return AdUtils.getInstance().showInterstitialAd(adPos, position);
        } else if (showAdView instanceof ShowAdViewReward && activity != null) {
            return AdUtils.getInstance().showRewardAd(activity, container, adPos, position);
        }
        return false;
    }

    /**
     * Drops the position's loaded ad and destroys the native ads it showed.
     */
    public void destroyAd(int adPos) {
        ShowAdView showAdView = AdUtils.getInstance().getShowAdView(adPos);
        if (showAdView != null) {
            showAdView.setiGoogleAdmob(null);
        }
        AdUtils.getInstance().clearCacheByUnitid(adPos);
    }

    /**
     * Passes the SDK's callbacks on to an AdListener.
     */
    private static class Callback implements IGoogleAdmob {

        private final AdListener mListener;

        Callback(AdListener listener) {
            mListener = listener;
        }

        @Override
        public void initAdFail(int type, int unitid, int errorCode) {
        }

        @Override
        public void loadAdSuccess(int type, int unitid) {
            if (mListener != null) {
                mListener.loadAdSuccess(type, unitid);
            }
        }

        @Override
        public void onShowAd(int type, int unitid) {
        }

        @Override
        public void close(int type, int unitid) {
        }

        @Override
        public void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isEarnedReward) {
            if (mListener != null) {
                mListener.onRewarded(adSelfRewarded, isEarnedReward);
            }
        }
    }
}
