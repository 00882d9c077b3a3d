package com.syvitia.android.ad.mode;

import com.syvitia.android.ad.view.AdSelfRewarded;

/**
 * Callbacks of an ad load and show. type is 1 banner, 2 interstitial, 3 native (also splash),
 * 4 reward.
 */
public interface IGoogleAdmob {

    void initAdFail(int type, int unitid, int errorCode);

    void loadAdSuccess(int type, int unitid);

    void onShowAd(int type, int unitid);

    void close(int type, int unitid);

    void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isEarnedReward);
}
