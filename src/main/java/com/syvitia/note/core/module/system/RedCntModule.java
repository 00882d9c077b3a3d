/*
 * Stores red-dot flags, bit masks and a badge count in one PrefsStore file, and notifies
 * RedCntJNIListener listeners when setRedcnt stores true. The Redcnt methods append the current
 * user id to the key, so each account keeps its own values. The Device and badge methods use the
 * key as given. Every write commits synchronously. onCreate must run first because it creates the
 * store.
 */
package com.syvitia.note.core.module.system;

import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.listener.RedCntJNIListener;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.task.ListenerCallable;
import com.syvitia.note.core.utils.AppUtils;

public class RedCntModule extends BaseBuss<RedCntJNIListener> {

    private static final String TAG = "RedCntModule";


    /**
     * Name of the preferences file that backs every value here.
     */
    public static final String PREFERENCE_NAME = "red_cnt";

    /**
     * These prefixes end in an underscore, so user 42 turns "rd_share_btn_" into
     * "rd_share_btn_42".
     */
    public static final String KEY_SHARE_BTN = "rd_share_btn_";
    public static final String KEY_COLOR_BTN = "rd_color_btn_";
    public static final String KEY_SORT_BTN = "rd_sort_btn_";
    public static final String KEY_BADGE_BTN = "rd_badge_";

    /**
     * These keys have no trailing underscore, so the user id is appended directly, as in
     * "rd_key_archive42".
     */
    public static final String RD_KEY_CALENDAR_NOTE = "rd_key_calendar_note";//日历icon
    public static final String RD_KEY_ARCHIVE = "rd_key_archive";//设置显示情报成就入口红点
    public static final String RD_KEY_NEW_LETTER = "rd_key_new_letter";//新信纸提示红点
    public static final String RD_KEY_REMIND_NOTE = "rd_key_remind_note";// 情报提醒
    public static final String RD_KEY_NEW_LOCK_PAGE = "rd_key_new_lock_page";// 新版锁屏页面提示
    public static final String RD_KEY_CHANGE_LOCK_PAGE = "rd_key_change_lock_page";
    public static final String RD_KEY_CREATE_IMAGE = "rd_key_create_image";// 图片生成功能提示
    public static final String RD_KEY_SHARE = "rd_key_share";// 编辑界面的分享入口提示
    public static final String RD_KEY_SET_MAIN_PAGE = "rd_key_set_main_page";// 设置为首页提示

    private PrefsStore mConfigUtil;

    /**
     * Read on every call, so keys follow whichever user is current at that moment.
     */
    public static long getAccountId() {
        long userId = AppUtils.getUserId();
        return userId;
    }

    @Override
    public void onCreate(IInterCore core) {
        super.onCreate(core);
        // Every other method uses this store, so calling any of them before onCreate throws
        // NullPointerException.
        mConfigUtil = new PrefsStore(getAppContext(), PREFERENCE_NAME);
    }

    public void clearRedcnt(String key) {
        // Removes the whole per-user key, so the next getRedcnt returns its default value.
        remove(key+getAccountId());
    }

    public boolean getRedcnt(String key) {
        return mConfigUtil.loadBooleanKey(key+getAccountId(), false);
    }

    public boolean getRedcnt(String key,boolean defaultValue) {
        return mConfigUtil.loadBooleanKey(key+getAccountId(), defaultValue);
    }

    public void setRedcnt(String key, boolean b) {
        String keyInfo=key+getAccountId();
        // Listeners receive the user-suffixed key, not the key passed in here.
        setRedCntWithNotify(keyInfo, b);
    }

    /**
     * Commits before notifying, so a listener that reads the value sees the new one; false is
     * stored but not broadcast.
     */
    private void setRedCntWithNotify(String key, boolean b) {
        mConfigUtil.saveBooleanKey(key, b);
        mConfigUtil.commitSync();

        if (b) {
            notifyRedCnt(key);
        }
    }

    public void remove(String key) {
        mConfigUtil.removeKey(key);
        mConfigUtil.commitSync();
    }

    /**
     * Passes the key to each listener unchanged; setRedcnt hands it the suffixed form.
     */
    public void notifyRedCnt(final String key) {
        callbackListener(new ListenerCallable<RedCntJNIListener>() {
            @Override
            public void call(RedCntJNIListener listener) {
                listener.OnRedotUpdateOK(key);
            }
        });
    }

    /**
     * True if any bit of the mask is set in the stored long. Stored 0b0101 gives true for bit
     * 0b0100 and false for 0b0010. A missing key reads as 0.
     */
    public boolean getRedcntBit(String key, long bit) {
        return (bit & mConfigUtil.loadLongKey(key+getAccountId(), 0)) != 0;
    }

    public void clearRedcntBit(String key, long bit) {
        String keyInfo=key+getAccountId();
        long value = mConfigUtil.loadLongKey(keyInfo, 0);
        // Clears only the given bits, so 0b0110 with bit 0b0010 leaves 0b0100.
        value &= ~bit;
        // A value with no bits left removes the key instead of storing 0, and reads of a missing
        // key return 0 anyway.
        if (value == 0) {
            remove(keyInfo);
        } else {
            mConfigUtil.saveLongKey(keyInfo, value);
            mConfigUtil.commitSync();
        }
    }

    /**
     * True if any bit at all is set for this user.
     */
    public boolean getRedcntBitAll(String key) {
        return mConfigUtil.loadLongKey(key+getAccountId(), 0) != 0;
    }

    public long getRedcntValue(String key) {
        return mConfigUtil.loadLongKey(key+getAccountId(), 0);
    }


    /**
     * The Device variants skip the user suffix, so their values are shared by every account on the
     * device.
     */
    public void clearDeviceRedcnt(String key) {
        remove(key);
    }

    public boolean getDeviceRedcnt(String key) {
        return mConfigUtil.loadBooleanKey(key, false);
    }

    public boolean getDeviceRedcnt(String key,boolean defaultValue) {
        return mConfigUtil.loadBooleanKey(key, defaultValue);
    }

    /**
     * Unlike setRedcnt, this stores the value without notifying listeners.
     */
    public void setDeviceRedcnt(String key, boolean b) {
        mConfigUtil.saveBooleanKey(key, b);
        mConfigUtil.commitSync();
    }

    /**
     * KEY_BADGE_BTN is used as is, without the user id, so the count is device-wide and defaults
     * to 0.
     */
    public int getBadgeCnt(){
        return mConfigUtil.loadIntKey(KEY_BADGE_BTN,0);
    }

    public void setBadgeCnt(int cnt){
        mConfigUtil.saveIntKey(KEY_BADGE_BTN,cnt);
        mConfigUtil.commitSync();
    }

}
