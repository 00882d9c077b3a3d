/*
 * Holds one process-wide instance whose context, head params and event url are set by init, which
 * then starts AdMob and a first preload. doPreload returns at once until init has stored head
 * params, so init must come first. Its work is split in two: a worker thread refreshes and reads
 * the stored config through ServerApi and Contrl, then the main thread walks the config's entries,
 * turns each key into a unit id and starts one load per preload unit through AdUtils. Every
 * preload shares one listener that only logs. launchTest reads the same stored config and shows it
 * in a dialog.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.syvitia.android.ad.mode.AdHeadParam;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;
import com.syvitia.android.ad.view.AdSelfRewarded;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the ad SDK: holds the application context and the head params of every ad
 * server request, initialises AdMob, and refills the cache of the units the config marks for
 * preload.
 */
public class IGGAds {

    private static final String TAG = "IGGAds";
    /**
     * Volatile, so a thread reading the field outside the lock sees a fully built instance.
     */
    private static volatile IGGAds instance;

    private Context mContext;
    private AdHeadParam mAdHeadParam;
    private String mEventUrl;

    public static IGGAds getIGGAds() {
        // Lazy double-checked creation: the second null check inside the lock keeps two threads
        // that both passed the first check from making two instances.
        if (instance == null) {
            synchronized (IGGAds.class) {
                if (instance == null) {
                    instance = new IGGAds();
                }
            }
        }
        return instance;
    }

    /**
     * eventUrl is where ad events are posted (ADIGGAgent).
     */
    public void init(Context context, AdHeadParam adHeadParam, String eventUrl) {
        // The application context is kept instead of the passed one, so a passed Activity is not
        // held by the static instance.
        mContext = context.getApplicationContext();
        mAdHeadParam = adHeadParam;
        mEventUrl = eventUrl;
        MobileAds.initialize(mContext);
        // Runs after the fields are set, since doPreload reads mAdHeadParam and returns while it
        // is null.
        doPreload(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public AdHeadParam getAdHeadParam() {
        return mAdHeadParam;
    }

    public String getEventUrl() {
        return mEventUrl;
    }

    /**
     * Refreshes the config (at most every 30 min, see ServerApi) and starts a load for each unit
     * marked is_preload that has no ad loaded or loading.
     */
    public static void doPreload(final Context context) {
        // Returns silently before init, or when init was given null head params.
        if (context == null || getIGGAds().mAdHeadParam == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // The config request runs on a new thread, off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called first on this worker thread; the stored config is read right after it.
                ServerApi.getAdConfigRespones(appContext);
                final HashMap<String, SelfConfigListItem> config = Contrl.getAdConfig(appContext);
                // No stored config means nothing to preload.
                if (config == null) {
                    return;
                }
                // The loads themselves are started on the main thread, where the AdMob load calls
                // expect to be made.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, SelfConfigListItem> entry : config.entrySet()) {
                            SelfConfigListItem item = entry.getValue();
                            // Only items with is_preload exactly 1 are loaded; null items are
                            // skipped.
                            if (item == null || item.getIs_preload() != 1) {
                                continue;
                            }
                            int unitid;
                            try {
                                // Config keys are unit ids held as strings; a key that is not a
                                // number is skipped instead of ending the loop.
                                unitid = Integer.parseInt(entry.getKey());
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // The unit is loaded only when isAdLoadedFail returns true for it.
                            if (!AdUtils.getInstance().isAdLoadedFail(unitid)) {
                                continue;
                            }
                            switch (item.getType()) {
                                case Contrl.TYPE_BANNER:
                                    // Preloaded banners always use the standard AdSize.BANNER
                                    // size.
                                    AdUtils.getInstance().loadBannerAd(appContext, AdSize.BANNER, unitid, PRELOAD_LISTENER);
                                    break;
                                case Contrl.TYPE_INTER:
                                    AdUtils.getInstance().loadInterstitialAd(appContext, unitid, PRELOAD_LISTENER);
                                    break;
                                case Contrl.TYPE_NATIVE:
                                    AdUtils.getInstance().loadNativeAd(appContext, unitid, PRELOAD_LISTENER);
                                    break;
                                case Contrl.TYPE_REWARD:
                                    AdUtils.getInstance().loadRewardAd(appContext, unitid, PRELOAD_LISTENER);
                                    break;
                                // Types other than the four handled are ignored.
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the ad setup for testing: the AdMob app id and, per unit of the stored config, its
     * type, priority and waterfall.
     */
    public void launchTest(Activity activity, String admobAppId) {
        StringBuilder sb = new StringBuilder();
        sb.append("AdMob app id: ").append(admobAppId).append('\n');
        // Shows "-" when init has not stored head params.
        sb.append("Ad server: ").append(mAdHeadParam == null ? "-" : mAdHeadParam.getUrl()).append('\n');
        HashMap<String, SelfConfigListItem> config = Contrl.getAdConfig(activity.getApplicationContext());
        if (config == null || config.isEmpty()) {
            sb.append("No ad config stored.");
        } else {
            for (Map.Entry<String, SelfConfigListItem> entry : config.entrySet()) {
                SelfConfigListItem item = entry.getValue();
                if (item == null) {
                    continue;
                }
                int unitid;
                try {
                    // Same rule as in doPreload: a non-numeric key is left out of the report.
                    unitid = Integer.parseInt(entry.getKey());
                } catch (NumberFormatException e) {
                    continue;
                }
                // One header line per unit: its key, name, type and whether AdUtils holds a loaded
                // ad for it right now.
                sb.append('\n').append("Unit ").append(entry.getKey()).append(" (").append(item.getName())
                        .append(") type ").append(item.getType())
                        .append(", loaded ").append(AdUtils.getInstance().isLoadedAd(unitid))
                        .append('\n');
                if (item.getThird_ad_info() != null) {
                    for (SelfConfigListItemUnit unit : item.getThird_ad_info()) {
                        // Waterfall entries are listed in the list's own order, each prefixed with
                        // its sort value; they are not sorted here. Key 1 is labelled "own", any
                        // other key "AdMob".
                        sb.append("  ").append(unit.getSort()).append(": ")
                                .append(unit.getKey() == 1 ? "own " : "AdMob ").append(unit.getCode()).append('\n');
                    }
                }
            }
        }
        // An AlertDialog needs an Activity to attach its window, which is why launchTest takes
        // one.
        new AlertDialog.Builder(activity)
                .setTitle("Ad test")
                .setMessage(sb.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shared by every preload load. It only logs success and failure; the show and close callbacks
     * do nothing, because nothing is shown from a preload.
     */
    private static final IGoogleAdmob PRELOAD_LISTENER = new IGoogleAdmob() {
        @Override
        public void initAdFail(int type, int unitid, int errorCode) {
            Log.d(TAG, "preload failed type=" + type + " unit=" + unitid + " code=" + errorCode);
        }

        @Override
        public void loadAdSuccess(int type, int unitid) {
            Log.d(TAG, "preloaded type=" + type + " unit=" + unitid);
        }

        @Override
        public void onShowAd(int type, int unitid) {
        }

        @Override
        public void close(int type, int unitid) {
        }

        @Override
        public void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isEarnedReward) {
        }
    };
}
