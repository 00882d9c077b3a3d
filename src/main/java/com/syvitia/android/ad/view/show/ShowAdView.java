package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.mode.GetAdList;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One ad of one unit, loaded through the unit's waterfall: each step is the unit's own ad
 * (key 1, fetched from the ad server) or a Google unit (key 2), tried in sort order until one
 * fills; if none does, a backup ad of the unit is used. Subclasses load and show their format.
 */
public abstract class ShowAdView {

    /** Channel of a loaded own (or backup) ad. */
    public static final int CHANNEL_SELF = 1;
    /** Channel of a loaded AdMob ad. */
    public static final int CHANNEL_ADMOB = 2;

    public String app_ad_position;
    public String game_id;
    public String game_ad_position;

    protected final Context context;
    protected final int unitid;
    protected final int type;
    protected IGoogleAdmob iGoogleAdmob;
    protected GetAdListItem adListItem;
    protected UUID uuid = UUID.randomUUID();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ArrayList<SelfConfigListItemUnit> units;
    private SelfConfigListItemUnit currentUnit;
    private boolean isLoading = false;
    private boolean isLoaded = false;
    private int loadedChannel = 0;
    private int lastErrorCode = 0;

    /**
     * @param type 1 banner, 2 interstitial, 3 native, 4 reward
     */
    protected ShowAdView(Context context, int unitid, int type, IGoogleAdmob iGoogleAdmob) throws AdInitException {
        if (context == null) {
            throw new AdInitException(AdInitException.NO_CONTEXT, "no context for unit " + unitid);
        }
        this.context = context;
        this.unitid = unitid;
        this.type = type;
        this.iGoogleAdmob = iGoogleAdmob;
        SelfConfigListItem config = Contrl.getConfigListItem(context.getApplicationContext(), unitid);
        if (config == null) {
            throw new AdInitException(AdInitException.NO_CONFIG, "no ad config for unit " + unitid);
        }
        units = config.getThird_ad_info();
        if (units == null || units.isEmpty()) {
            throw new AdInitException(AdInitException.NO_UNIT, "no ad unit in the config of unit " + unitid);
        }
    }

    /**
     * For an ad that is already at hand (splash): no waterfall.
     */
    protected ShowAdView(Context context, int unitid, int type, IGoogleAdmob iGoogleAdmob, boolean noConfig) {
        this.context = context;
        this.unitid = unitid;
        this.type = type;
        this.iGoogleAdmob = iGoogleAdmob;
    }

    public void setiGoogleAdmob(IGoogleAdmob iGoogleAdmob) {
        this.iGoogleAdmob = iGoogleAdmob;
    }

    public boolean isAdLoading() {
        return isLoading;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public Context getContext() {
        return context;
    }

    public int getLoadedChannel() {
        return loadedChannel;
    }

    public GetAdListItem getAdListItem() {
        return adListItem;
    }

    /**
     * Starts the waterfall from its first step.
     */
    protected void startLoad() {
        isLoading = true;
        isLoaded = false;
        loadedChannel = 0;
        currentUnit = null;
        loadNext();
    }

    private void loadNext() {
        SelfConfigListItemUnit next = Contrl.getNextSortGoogleUnitID(units, currentUnit);
        if (next == null) {
            loadBackup();
            return;
        }
        currentUnit = next;
        if (next.getKey() == 1) {
            loadSelf();
        } else {
            ServerApi.adReq(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, null);
            loadGoogle(next.getCode());
        }
    }

    private void loadSelf() {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetAdList adList = ServerApi.getAdListRespones(appContext, type, unitid, 1);
                GetAdListItem item = null;
                if (adList != null && adList.getCode() == 0) {
                    List<GetAdListItem> data = adList.getData();
                    if (data != null && !data.isEmpty()) {
                        item = data.get(0);
                    }
                }
                final GetAdListItem found = item;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            onSelfLoaded(found);
                        } else {
                            lastErrorCode = adList == null ? -1 : adList.getCode();
                            loadNext();
                        }
                    }
                });
            }
        }).start();
    }

    private void loadBackup() {
        GetAdListItem backup = Contrl.getBackupListConfig(context.getApplicationContext(), String.valueOf(unitid));
        if (backup != null) {
            backup.setUnitId(unitid);
            onSelfLoaded(backup);
            return;
        }
        isLoading = false;
        isLoaded = false;
        if (iGoogleAdmob != null) {
            iGoogleAdmob.initAdFail(type, unitid, lastErrorCode);
        }
    }

    /**
     * An own (or backup) ad is ready to show.
     */
    protected void onSelfLoaded(GetAdListItem item) {
        adListItem = item;
        isLoading = false;
        isLoaded = true;
        loadedChannel = CHANNEL_SELF;
        ServerApi.adFill(context.getApplicationContext(), unitid, ServerApi.SELFSOURCE, item, uuid);
        if (iGoogleAdmob != null) {
            iGoogleAdmob.loadAdSuccess(type, unitid);
        }
    }

    /**
     * The Google unit of the current step filled.
     */
    protected void onGoogleLoaded() {
        isLoading = false;
        isLoaded = true;
        loadedChannel = CHANNEL_ADMOB;
        ServerApi.adFill(context.getApplicationContext(), unitid, ServerApi.GOOGLESOURCE, null, uuid);
        if (iGoogleAdmob != null) {
            iGoogleAdmob.loadAdSuccess(type, unitid);
        }
    }

    /**
     * The Google unit of the current step failed: reported, then the next step is tried.
     */
    protected void onGoogleFailed(int errorCode) {
        lastErrorCode = errorCode;
        ServerApi.adReqError(context.getApplicationContext(), unitid, String.valueOf(errorCode), ServerApi.GOOGLESOURCE);
        loadNext();
    }

    /**
     * The loaded ad was shown; it cannot be shown again.
     */
    protected void onShown() {
        isLoaded = false;
        if (iGoogleAdmob != null) {
            iGoogleAdmob.onShowAd(type, unitid);
        }
    }

    /**
     * Loads the Google unit with this ad unit code; ends in onGoogleLoaded or onGoogleFailed.
     */
    protected abstract void loadGoogle(String googleUnitCode);

    /**
     * Shows the loaded ad inside activity (the ad activity); returns the own-ad view, or null
     * when the ad is an AdMob one (shown by AdMob) or nothing is loaded.
     */
    public abstract BaseView showSelfAdActivity(Activity activity);
}
