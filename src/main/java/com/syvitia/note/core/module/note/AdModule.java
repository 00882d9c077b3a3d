/*
 * Keeps ad and paid-plan state in a private preference store and wraps the ad, reward and payment
 * requests to the server. onCreate must run first, since every other method reads or writes the
 * store it opens. Configs are kept twice, as a lazily decoded in-memory field and as JSON in the
 * store, and the save methods update both. Two daily counters, the reward-ad watch bits and the
 * lock-screen ad allowance, reset themselves when the stored day of month differs from today.
 * Network calls build a TreeMap of parameters and hand them to the shared HTTP runner with a
 * subscriber that forwards results to the caller's callback.
 */
package com.syvitia.note.core.module.note;

import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.AdConfigRs;
import com.syvitia.note.core.module.note.model.AdTaskRs;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.PayConfirmRs;
import com.syvitia.note.core.module.note.model.PayItem;
import com.syvitia.note.core.module.note.model.PayItemRs;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import java.util.Calendar;
import java.util.TreeMap;

public class AdModule extends BaseModule {

    public static final String PREFERENCE_NAME = "ad_config";
    public static final String CONFIG_DIFF_FREE_AND_PRO = " ";  //免费版和专业版的差异信息
    public static final String KEY_AD_CONFIG = "key_ad_config";
    public static final String KEY_LAST_UPDATE = "key_last_update";
    public static final String KEY_WATCH_AD_BITS = "key_watch_ad_bits";
    public static final String KEY_WATCH_AD_TODAY = "key_watch_ad_today";    //今天看广告的日期
    /**
     * Bit set of reward ads watched today; -1 means not yet read from the store, so
     * isAllWatchedToday loads or resets it before use.
     */
    private long bitVal = -1;

    public static final String KEY_LAST_CACHE = "key_last_cache";      //上次缓存时间
    public static final String KEY_ONE_MONTH_PRO_ITEM = "key_one_month_pro_item";    //包月的支付项
    public static final String KEY_LOCK_SCREEN_AD_TIMES = "key_lock_screen_ad_times";    //锁屏广告每日次数
    public static final String KEY_LOCK_SCREEN_AD_TODAY = "key_lock_screen_ad_today";    //锁屏广告发送日期

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, i.e. thirty minutes.
     */
    public static final long UPDATE_DURING = 1000 * 60 * 30;  //更新配置的时间间隔

    /**
     * Opened in onCreate; until then every store-backed method would hit a null field.
     */
    private PrefsStore mConfigUtil;
    /**
     * This and the next two fields cache decoded JSON and stay null until a save or a successful
     * lazy load.
     */
    private ConfigInfo proConfigInfo;
    private AdConfigRs currAdConfig;
    private PayItem oneMonthProItem;

    @Override
    public void onCreate(IInterCore core) {
        super.onCreate(core);
        mConfigUtil = new PrefsStore(getAppContext(), PREFERENCE_NAME);
    }

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /**
     * 设置是否看了当天的广告
     */
    public void setWatchBitVal(int index) {
        // Called first so bitVal is loaded, or reset to 0 on a new day, before the bit is set;
        // otherwise the -1 sentinel or yesterday's bits would be written back.
        isAllWatchedToday();
        // The mask is 1 << index, e.g. index 3 gives 8.
        bitVal = TypeUtil.setBitVal(bitVal, 1 << index, true);
        mConfigUtil.saveLongKey(KEY_WATCH_AD_BITS, bitVal);
        Calendar date = Calendar.getInstance();
        mConfigUtil.saveIntKey(KEY_WATCH_AD_TODAY, date.get(Calendar.DAY_OF_MONTH));
        mConfigUtil.commitSync();
    }

    /**
     * 判断当天奖励广告是否全部看完
     */
    public boolean isAllWatchedToday() {
        // Defaults to -1, which never equals a real day of month, so the first call ever takes the
        // reset branch.
        int day = mConfigUtil.loadIntKey(KEY_WATCH_AD_TODAY, -1);
        Calendar date = Calendar.getInstance();
        // On a new day the bits restart at 0 and today's day is saved.
        if (day != date.get(Calendar.DAY_OF_MONTH)) {
            mConfigUtil.saveIntKey(KEY_WATCH_AD_TODAY, date.get(Calendar.DAY_OF_MONTH));
            mConfigUtil.saveLongKey(KEY_WATCH_AD_BITS, 0);
            mConfigUtil.commitSync();
            bitVal = 0;
        } else if (bitVal == -1) {
            bitVal = mConfigUtil.loadLongKey(KEY_WATCH_AD_BITS, 0);
        }
        // Only an exact value of 30 counts as done, e.g. indices 1 to 4 give 2 + 4 + 8 + 16 = 30.
        if (bitVal == 30) {
            return true;
        }
        return false;
    }

    public void saveAdConfig(AdConfigRs rs) {
        this.currAdConfig = rs;
        // The save time is stored with the config so callers can compare getLastUpdate against
        // UPDATE_DURING.
        mConfigUtil.saveStringKey(KEY_AD_CONFIG, GsonUtil.getInstance().toJson(rs));
        mConfigUtil.saveLongKey(KEY_LAST_UPDATE, System.currentTimeMillis());
        mConfigUtil.commitSync();
    }

    public void clearProConfig() {
        mConfigUtil.removeKey(CONFIG_DIFF_FREE_AND_PRO);
        mConfigUtil.commitSync();
        proConfigInfo = null;
    }

    public AdConfigRs getCurrAdConfig() {
        // Decoded from the store only once; returns null if no config was ever saved.
        if (currAdConfig == null) {
            String configJson = mConfigUtil.loadStringKey(KEY_AD_CONFIG, null);
            if (configJson != null) {
                currAdConfig = GsonUtil.getInstance().fromJson(configJson, AdConfigRs.class);
            }
        }
        return currAdConfig;
    }

    public void saveProConfig(ConfigInfo rs) {
        this.proConfigInfo = rs;
        mConfigUtil.saveStringKey(CONFIG_DIFF_FREE_AND_PRO, GsonUtil.getInstance().toJson(rs));
        mConfigUtil.commitSync();
    }

    public ConfigInfo getCurrProConfig() {
        if (proConfigInfo == null) {
            String configJson = mConfigUtil.loadStringKey(CONFIG_DIFF_FREE_AND_PRO, null);
            if (configJson != null) {
                proConfigInfo = GsonUtil.getInstance().fromJson(configJson, ConfigInfo.class);
            }
        }
        return proConfigInfo;
    }

    public long getLastUpdate() {
        return mConfigUtil.loadLongKey(KEY_LAST_UPDATE, 0);
    }

    public void getAdConfig(HttpApiCallBack<AdConfigRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        // On status 0 the config is cached and timestamped before super.onResult runs, so the
        // caller's callback already sees it through getCurrAdConfig.
        getHttpRequestModule().getRunner().execute(
                getHttpRequestModule().getUseCaseRepository().getAdConfig(params, params),
                new HttpSubscriber<AdConfigRs>(callBack) {
                    @Override
                    public void onResult(int status, String msg, AdConfigRs rs) {
                        if (status == 0) {
                            AdModule.this.saveAdConfig(rs);
                        }
                        super.onResult(status, msg, rs);
                    }
                });
    }

    public void getRewardAdList(HttpApiCallBack<AdTaskRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(
                getHttpRequestModule().getUseCaseRepository().getAdTask(params, params),
                new HttpSubscriber<AdTaskRs>(callBack));
    }

    public void reportAdReward(int type, HttpApiCallBack<BaseInfoRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        // The task type is the only parameter sent with the reward report.
        params.put("task_type", type);
        getHttpRequestModule().getRunner().execute(
                getHttpRequestModule().getUseCaseRepository().reportAdReward(params, params),
                new HttpSubscriber<BaseInfoRs>(callBack));
    }

    public void getPayItems(HttpApiCallBack<PayItemRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(
                getHttpRequestModule().getUseCaseRepository().getPayItems(params, params),
                new HttpSubscriber<PayItemRs>(callBack));
    }

    public void confirmPayItem(String productId, String purchaseToken, HttpApiCallBack<PayConfirmRs> callBack) {
        TreeMap<String, Object> params = new TreeMap<>();
        // The package name, product id and purchase token are sent together with pay_type 1 for
        // the server to confirm the purchase.
        params.put("package_name", getAppContext().getPackageName());
        params.put("product_id", productId);
        params.put("purchase_token", purchaseToken);
        params.put("pay_type", 1);
        getHttpRequestModule().getRunner().execute(
                getHttpRequestModule().getUseCaseRepository().confirmPayItem(params, params),
                new HttpSubscriber<PayConfirmRs>(callBack));

    }

    public void saveOneMonthProItem(PayItem rs) {
        this.oneMonthProItem = rs;
        mConfigUtil.saveStringKey(KEY_ONE_MONTH_PRO_ITEM, GsonUtil.getInstance().toJson(rs));
        mConfigUtil.commitSync();
    }

    public PayItem getOneMonthProItem() {
        // Same lazy load as the other getters; null when nothing was saved.
        if (oneMonthProItem == null) {
            String configJson = mConfigUtil.loadStringKey(KEY_ONE_MONTH_PRO_ITEM, null);
            if (configJson != null) {
                oneMonthProItem = GsonUtil.getInstance().fromJson(configJson, PayItem.class);
            }
        }
        return oneMonthProItem;
    }

    /**
     * 剩余的锁屏广告次数，次数-1
     */
    public int getLockScreenAdTimesLeft() {
        Calendar date = Calendar.getInstance();
        int today = date.get(Calendar.DAY_OF_MONTH);
        // Defaults to 0, which is never a day of month, so the first call ever starts a fresh day.
        int day = mConfigUtil.loadIntKey(KEY_LOCK_SCREEN_AD_TODAY, 0);
        if (day != today) {
            //保存日期，重置次数
            mConfigUtil.saveIntKey(KEY_LOCK_SCREEN_AD_TODAY, today);
            // With the count key removed, the load below falls back to its given default,
            // restarting the day's allowance.
            mConfigUtil.removeKey(KEY_LOCK_SCREEN_AD_TIMES);
            mConfigUtil.commitSync();
        }
        int times;
        // The stored config gives the daily count; without one the default is 3.
        if (getCurrAdConfig() != null) {
            times = mConfigUtil.loadIntKey(KEY_LOCK_SCREEN_AD_TIMES, getCurrAdConfig().adScreenConf);
        } else {
            times = mConfigUtil.loadIntKey(KEY_LOCK_SCREEN_AD_TIMES, 3);
        }
        times--;
        if (times < 0) {
            times = 0;
        }
        mConfigUtil.saveIntKey(KEY_LOCK_SCREEN_AD_TIMES, times);
        mConfigUtil.commitSync();
        return times;
    }

    /**
     * Returns 0 when no cache time has been saved.
     */
    public long getLastCacheTime() {
        return mConfigUtil.loadLongKey(KEY_LAST_CACHE, 0);
    }

    public void setLastCacheTime(long time) {
        mConfigUtil.saveLongKey(KEY_LAST_CACHE, time);
        mConfigUtil.commitSync();
    }

}
