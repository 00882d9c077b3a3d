/*
 * Keeps the note app's settings, one-time guide flags and a few timestamps in one named preference
 * store, and exposes each as a static getter and setter pair. Each static accessor gets the shared
 * instance from getInstance and calls an inherited save or load method with a key constant. On
 * reads it also passes the default that comes back when nothing is stored. Some setters do more
 * than store: turning on the sidebar, the lock-screen note or phone recording also sets the
 * menu-function flag. The time checks add a one-day span to a stored timestamp and compare the sum
 * with a current time in the same unit. The language reads fall back to English-based values when
 * nothing is stored.
 */
package com.syvitia.note.core.module.system;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.LanguageUtil;

/**
 * Singleton view of one preference store. It adds no instance state of its own: every value lives
 * in the inherited store, under the key constants declared below, and the static methods are the
 * only entry points for the typed keys.
 */
public class ConfigMng extends PrefsStore {

    /**
     * Key shared by getLanguageToServer, getAppLanguage and initLanguageConfig, so all three see
     * the same stored language string.
     */
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LANGUAGE_CONFIG = "language_config";
    /**
     * Int key read by getNoteThemeType. Its default when nothing is stored depends on the device
     * check made there.
     */
    public static final String KEY_NOTE_THEME_TYPE = "key_note_theme_type";
    private static final String KEY_MIUI_CHECKED = "miui_checked";
    private static final String KEY_AUTOSTART_CHECKED = "autostart_checked";
    private static final String KEY_REMIND_TYPE = "remind_type";
    public static final String KEY_USER_LOCAL_PWD = "key_user_local_pwd";
    public static final String KEY_MAIN_FLOAT_SHOW_HINT = "key_main_float_showhint";
    public static final String APP_SYSTEM_LAN = "app_system_lan";
    public static final String APP_SYSTEM_COUNTRY = "app_system_country";
    public static final String APP_USERUID = "app_useruid";
    public static final String APP_CHANNEL = "app_channel";
    public static final String APP_LAST_LOGIN_VERSION = "app_last_login_version";
    public static final String APP_NOTE_UPDATE_TIME = "app_note_update_time";
    public static final String APP_NOTE_WEB_UPDATE_TIME = "app_note_web_update_time";
    /**
     * Boolean keys for features that can be switched on. Three of their setters (sidebar float,
     * phone record and lock-screen note) also set KEY_WAS_OPEN_MENU_FUNC when switched on.
     */
    public static final String KEY_MAIN_MENU_NOTIFICATION = "key_main_menu_notification";//通知栏
    public static final String KEY_MAIN_MENU_SIDEBAR_FLOAT = "key_main_menu_sidebar_float";//侧边栏
    public static final String KEY_SETTING_DARK_THEME = "key_setting_dark_theme";//强制暗色模式
    public static final String KEY_SETTING_SIDEBAR_LOCK = "key_setting_sidebar_lock";//长按锁定
    public static final String KEY_SETTING_SIDEBAR_HIDE = "key_setting_sidebar_hide";//长按时侧边栏贴边隐藏（0-正常悬浮，1-长按则隐藏）
    public static final String KEY_SETTING_NOTE_PWD = "key_setting_note_pwd";//便签编辑是否需要密码
    /**
     * Read and written as a boolean by getSidebarShowWay and setSidebarShowWay, so the 0 and 1 in
     * this note apply as false and true.
     */
    public static final String KEY_SETTING_SIDEBAR_SHOW_WAY = "key_setting_sidebar_show_way";//侧边栏展开方式 0:贴边展开 1:长按展开
    public static final String KEY_SETTING_SIDEBAR_SHOW_POSITION = "key_setting_sidebar_show_position";//侧边栏展开位置 0:上 1:下
    public static final String KEY_SETTING_SIDEBAR_PHONE_RECORD = "key_setting_sidebar_phone_record";//手机录音开关
    public static final String KEY_SETTING_BIOMETRIC_STATUS = "key_setting_biometric_status";//指纹验证状态
    public static final String KEY_PHONE_CALL_END = "key_phone_call_end";
    public static final String KEY_PHONE_CALL_IN = "key_phone_call_in";
    /**
     * Both cloud sizes are stored as longs and read back as 0 until a size has been saved.
     */
    public static final String KEY_CLOUD_TOTAL_SIZE = "key_cloud_total_size";//云空间总大小(byte）
    public static final String KEY_CLOUD_USED_SIZE = "key_cloud_used_size";//云空间已使用大小(byte）
    public static final String KEY_RECORD_TYPE = "key_record_type";//录音方式
    public static final String KEY_MAIN_DATA_TYPE = "key_main_data_type";//数据展示方式
    public static final String KEY_WAS_IMPORT_SYS_CALENDAR = "key_was_import_sys_calendar";//是否导入过系统日历
    public static final String KEY_WAS_OPEN_MENU_FUNC = "key_was_open_menu_func";//是否开启过菜单功能
    public static final String KEY_USER_CLICK_MENU_HELP = "key_user_click_menu_help";//点过菜单帮助
    public static final String KEY_SET_CLIP_ENABLE = "key_set_clip_enable";//设置自动识别剪贴板开关
    public static final String KEY_SET_FONTSIZE = "key_set_fontsize";// 字号
    public static final String KEY_SET_FONTSIZE_INDEX = "key_set_fontsize_index";// 字号索引
    public static final String KEY_IS_PHONE_CUTOUT = "key_is_phone_cutout";//手机是否存在刘海
    public static final String KEY_PHONE_CUTOUT_HEIGHT = "key_phone_cutout_height";//手机刘海高度
    public static final String KEY_AUTO_START_PERMISSION_STATUS = "key_auto_start_permission_status";//是否授过自启权限
    public static final String KEY_VIP_IS_INVITE_FRIEND = "is_invite_friend";//是否点过邀请好友
    public static final String KEY_FUNC_FIRST_REPORT_NOTIFICATION = "key_func_first_report_notification";//打开通知栏是否需要上报
    public static final String KEY_FUNC_FIRST_REPORT_LOCK_SCREEN = "key_func_first_lock_screen";//打开锁屏是否需要上报
    public static final String KEY_IS_GUIDE_PHONE_NOTE = "key_is_guide_phone_note";//引导开打电话记录
    public static final String KEY_SCREEN_FLOAT_OPEN = "screen_float_open";//是否开启锁屏便签
    public static final String KEY_LAUNCH_LAST_UPLOAD = "launch_upload";//上一次上传科学计费数据
    public static final String KEY_IS_REMOTE_SERVICE_CRASH = "key_remote_crash";//异常
    public static final String KEY_CRASH_LAST_UPLOAD = "crash_upload";//上一次异常上传
    public static final String KEY_ERROR_TODAY_SUBMIT = "error_today_submit";//今天是否上传过异常log
    public static final String KEY_IS_FIRST_EMPTY_GUIDE = "key_is_first_empty_guide";//第一次启动列表空数据时展示引导
    public static final String KEY_IS_APP_LOCK = "key_is_app_lock";//是否开启应用锁
    public static final String KEY_LOGINED_USER = "logined_user";//记住上次登录APP用户
    public static final String KEY_LOGINED_PWD = "logined_pwd";//记住上次登录APP用户使用的密码
    public static final String KEY_PWD_LOCK_TYPE = "key_pwd_lock_type";//锁的类型
    public static final String KEY_PWD_LOCK_NOTE_HINT = "key_pwd_lock_note_hint";//是否打开过分组加锁/加密的提示
    public static final String KEY_PWD_LOCK_APP_HINT = "key_pwd_lock_app_hint";//是否打开过应用锁提示
    public static final String KEY_CALENDAR_START_WEEK = "key_calendar_start_week";//记录日历看板每周从星期几开始
    public static final String KEY_CURR_CATEGORY_ID = "key_curr_category_id";//全局记录当前打开的分类id
    /**
     * Holds seconds since the epoch, written from System.currentTimeMillis() / 1000 by
     * setDailyNotificationTodayDisableTime.
     */
    public static final String KEY_DAILY_NOTIFICATION_TODAY_DISABLE_TIME = "key_daily_notification_today_disable_time";//记录今日再也不显示的时间
    public static final String KEY_DAILY_NOTIFICATION_CLOSED = "key_daily_notification_closed";//是否关闭今日看板通知
    public static final String KEY_FCM_TOKEN = "key_fcm_token";//记录上次保存到服务器的TOKEN
    public static final String KEY_REF_NOW_SERVER = "key_ref_now_server";//记录上次从服务器取时间
    public static final String KEY_VERSION_CODE = "key_version_code";//版本号
    public static final String KEY_SHORTCUT_HINT = "key_shortcut_hint";//快捷创建列表提示
    public static final String KEY_GUIDE_FOR_PC = "key_guide_for_pc";//是否PC导入
    public static final String KEY_INIT_USER_GUIDE = "key_init_user_guide";//是否已经做过登录时第一次进入的是否需要导入旧数据
    public static final String KEY_PREVENT_QUICK_RECORD_GUIDE = "key_prevent_quick_record_guide";//防止在录音未开始用户就点击保存
    public static final String KEY_PREVENT_QUICK_RECORD_GUIDE_SECOND = "key_prevent_quick_record_guide_second";
    public static final String KEY_IS_FIRST_EDIT_GUIDE = "key_is_first_edit_guide";//第一次编辑时需要提示
    public static final String KEY_IS_FIRST_RECORD_GUIDE = "key_is_first_record_guide";//第一次启动时引导录音
    public static final String KEY_IS_FIRST_RECORD_PRO_GUIDE = "key_is_first_record_pro_guide";//第一次启动时引导PRO录音机
    public static final String KEY_IS_FIRST_SET_REMIND = "key_is_first_set_remind";//第一次设置提醒
    public static final String KEY_IS_FIRST_LAUNCH = "key_is_first_launch";//是否第一次启动应用
    public static final String KEY_IS_FIRST_SHOW_SUB = "key_is_first_show_sub";//是否第一次展示订阅弹窗
    /**
     * Stored as an int rather than a boolean. Only 0 (or nothing stored) and 1, written by
     * setUpateVersion, are used by the methods here.
     */
    public static final String KEY_IS_UPDATE_LAUNCH = "key_is_update_launch";//是否升级并
    /**
     * Holds a timestamp rather than a flag. isTitleRewardAnimDisableTime adds ONE_DAY_TIMES to it,
     * so it has to be in seconds for the window to last a day.
     */
    public static final String KEY_TITLE_REWARD_ANIM = "key_title_reward_anim";//是否记录"获得新标题"奖励动画时间，1天内不播放
    public static final String KEY_NOTE_SYNC_TIME = "key_note_sync_time";//记录上次同步笔记时间
    public static final String KEY_NOTE_SYNC_AUTO_MODE = "key_note_sync_auto_mode";//自动同步方式
    public static final String KEY_NOTE_DOWNLOAD_TYPE = "key_note_download_type";//下载模式
    /**
     * Timestamp used with ONE_DAY_TIMES by isClipNoticeDisableTime. The separate
     * KEY_CLIP_NOTICE_DISABLE_TIME_ENABLE below is a plain boolean and is not checked by that
     * method.
     */
    public static final String KEY_CLIP_NOTICE_DISABLE_TIME = "clip_notice_disable_time";// 剪贴板设置1天不显示的时间
    public static final String KEY_CLIP_NOTICE_DISABLE_TIME_ENABLE = "key_clip_notice_disable_time_enable";// 剪贴板设置1天不显示
    public static final String KEY_ENABLE_APP_LOCKSCREEN = "key_enable_lock_screen";// 是否开启锁屏显示便签
    public static final String KEY_NOTE_VOICE_LAN = "key_note_voice_lan";// 语音转译语言
    public static final String KEY_NOTE_ALWAYS_SCREEN_ON = "key_note_always_screen_on";// 笔记屏幕常亮
    public static final String KEY_FIRST_SAVE_REMIND_ALREADY_HINT = "key_first_save_remind_already_hint";// 第一次创建提醒事项弹出提示
    public static final String KEY_NOTE_VOICE_LAN_VERSION = "key_note_voice_lan_version";// 语音转译版本
    public static final String KEY_AD_SCREEN = "key_ad_screen";//是否开启必备APP广告
    public static final String KEY_INIT_GUIDE = "key_init_guide";//是否初始化欢迎页
    public static final String KEY_INIT_LOCK_GUIDE = "key_init_lock_guide";//是否初始化欢迎页
    public static final String KEY_INIT_GUIDE_DATA = "key_init_guide_data";//是否初始化欢迎页数据
    public static final String KEY_CURR_IP_STATUS = "key_curr_ip_status";//当前连接状态
    public static final String KEY_SHOW_WAVE_BTN = "key_show_wave_btn";
    public static final String KEY_LAN_TYPE = "lan_type";

    /**
     * 24 * 60 * 60 = 86400, the number of seconds in a day. It covers one day only when it is
     * added to a timestamp in seconds, as the daily-notification methods use. With millisecond
     * timestamps the same span would be under a minAnd a half.
     */
    private static final long ONE_DAY_TIMES = 24 * 60 * 60;

    /**
     * Store name handed to the PrefsStore constructor. Every key in this class is read and written
     * through the store opened under this name.
     */
    private static final String PREF_NAME = "NoteConfig";

    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
     * instance once another thread has published it.
     */
    private static volatile ConfigMng mInstance;

    /**
     * Double-checked locking. The first null test lets later calls skip the lock. The second test,
     * inside the lock, stops two threads that both saw null from each building an instance. The
     * first call needs NoteCore to already return its application context, because the store is
     * built from it.
     */
    public static ConfigMng getInstance() {
        if (mInstance == null) {
            synchronized (ConfigMng.class) {
                if (mInstance == null) {
                    mInstance = new ConfigMng(NoteCore.getInstance().getAppContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only place an instance is made. The store is opened under
     * PREF_NAME.
     */
    private ConfigMng(Context context) {
        super(context, PREF_NAME);
    }

    /**
     * 保存第一次新建提醒事项
     *
     * @param isHint
     */
    public static void setFirstSaveRemindHint(boolean isHint) {
        // Stores the flag as given. It is read back by isFirstSaveRemindHint, which returns false
        // until something has been saved.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_FIRST_SAVE_REMIND_ALREADY_HINT, isHint);
    }

    /**
     * 获取第一次新建提醒事项
     */
    public static boolean isFirstSaveRemindHint() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_FIRST_SAVE_REMIND_ALREADY_HINT, false);
    }

    /**
     * 保存笔记屏幕常亮
     *
     * @param isAlwaysScreenOn
     */
    public static void setNoteAlwaysScreenOn(boolean isAlwaysScreenOn) {
        // Pairs with isNoteAlwaysScreenOn. This setter only stores the flag; keeping the screen on
        // is left to whoever reads it.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_NOTE_ALWAYS_SCREEN_ON, isAlwaysScreenOn);
    }


    /**
     * 获取是否笔记屏幕常亮
     */
    public static boolean isNoteAlwaysScreenOn() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_NOTE_ALWAYS_SCREEN_ON, false);
    }

    /**
     * 是否初始化快捷创建提示
     */
    public static void setShortCutHint(boolean isShow) {
        // Writes KEY_SHORTCUT_HINT. The reader, isInitShortCutHint, returns false until true has
        // been stored here.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SHORTCUT_HINT, isShow);
    }

    /**
     * 是否初始化快捷创建提示
     *
     * @return
     */
    public static boolean isInitShortCutHint() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SHORTCUT_HINT, false);
    }

    /**
     * 是否PC导入
     */
    public static void setInitGuideForPc(boolean isPcGuide) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_GUIDE_FOR_PC, isPcGuide);
    }

    /**
     * 是否PC导入
     *
     * @return
     */
    public static boolean isInitGuideForPc() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_GUIDE_FOR_PC, false);
    }

    /**
     * 设置日历看板首天
     * @param week
     */
    public static void setCalendarStartWeek(int week) {
        // Stores the start day of the calendar board as a raw int. Nothing here checks its range,
        // and an unset value reads back as 0.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_CALENDAR_START_WEEK, week);
    }

    /**
     * 获取日历看板首天
     */
    public static int getCalendarStartWeek() {
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_CALENDAR_START_WEEK, 0);
    }

    /**
     * 设置是否一天不显示剪贴提示
     *
     * @param isClipNoticeEnable
     */
    public static void setClipNoticeDisableTimeEnable(boolean isClipNoticeEnable) {
        // Only stores the enable flag. isClipNoticeDisableTime below does not consult it, so
        // callers must combine the two themselves.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_CLIP_NOTICE_DISABLE_TIME_ENABLE, isClipNoticeEnable);
    }

    /**
     * 获取当前是否是否一天不显示剪贴提示
     */
    public static boolean isClipNoticeDisableTimeEnable() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_CLIP_NOTICE_DISABLE_TIME_ENABLE, false);
    }

    /**
     * 获得标题后,提示的动画,1天不播放
     *
     * @param recordTime
     */
    public static void setTitleRewardAnim(long recordTime) {
        // The value has to be in seconds to match the ONE_DAY_TIMES window added in
        // isTitleRewardAnimDisableTime.
        ConfigMng.getInstance().saveLongKey(ConfigMng.KEY_TITLE_REWARD_ANIM, recordTime);
    }

    /**
     * Returns true while the stored time plus one day has not yet passed. With nothing stored (0)
     * or a non-positive value it returns false at once. Example: recordTime 1000 gives expiredTime
     * 87400, so currTime 87400 still returns true and 87401 returns false.
     */
    public static boolean isTitleRewardAnimDisableTime(long currTime) {
        long recordTime = ConfigMng.getInstance().loadLongKey(ConfigMng.KEY_TITLE_REWARD_ANIM, 0);
        // A missing value reads as 0. Treating any non-positive value as "never recorded" keeps
        // the animation from being blocked before a time has been saved.
        if (recordTime <= 0) {
            return false;
        }
        final long expiredTime = recordTime + ONE_DAY_TIMES;
        return expiredTime >= currTime;
    }

    /**
     * 设置识别剪贴板开关
     *
     * @param isEnable
     */
    public static void setClipEnable(boolean isEnable) {
        // Pairs with getClipEnable, whose default is true. Clipboard detection therefore counts as
        // on until false is stored here.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SET_CLIP_ENABLE, isEnable);
    }

    /**
     * 获取识别剪贴板开关状态
     */
    public static boolean getClipEnable() {
        // Default true, unlike most flags in this class, so a fresh install reports the feature as
        // enabled.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SET_CLIP_ENABLE, true);
    }

    /**
     * 记录剪贴板提示条的禁止时间
     *
     * @param time
     */
    public static void setClipNoticeDisableDate(long time) {
        // The caller supplies the time. isClipNoticeDisableTime adds ONE_DAY_TIMES (86400) to it,
        // so it must be in seconds for the block to last one day.
        ConfigMng.getInstance().saveLongKey(ConfigMng.KEY_CLIP_NOTICE_DISABLE_TIME, time);
    }

    /**
     * 获取是否剪贴板提示条在禁止期间
     */
    public static boolean isClipNoticeDisableTime(long time) {
        // Same pattern as isTitleRewardAnimDisableTime. The notice is blocked while the stored
        // time plus 86400 is greater than or equal to the given time, and never blocked when the
        // stored value is 0 or negative. Example: stored 5000 blocks up to and including time
        // 91400.
        long clipDisabledTime = ConfigMng.getInstance().loadLongKey(ConfigMng.KEY_CLIP_NOTICE_DISABLE_TIME, 0);
        if (clipDisabledTime <= 0) {
            return false;
        }
        final long expiredTime = clipDisabledTime + ONE_DAY_TIMES;
        return expiredTime >= time;
    }

    /**
     * 记录录音方式
     */
    public static void setRecordType(int type) {
        // The record type is stored as an opaque int and read back as 0 when unset.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_RECORD_TYPE, type);
    }

    /**
     * 获取录音方式
     */
    public static int getRecordType() {
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_RECORD_TYPE, 0);
    }

    /**
     * 设置数据展示方式 0, 全部 1,无分类
     */
    public static void setMainDataType(int type) {
        // Per the comment above, 0 means all and 1 means no category. 0 is also what
        // getMainDataType returns when nothing is stored.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_MAIN_DATA_TYPE, type);
    }

    /**
     * 获取数据展示方式 0, 全部 1,无分类
     */
    public static int getMainDataType() {
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_MAIN_DATA_TYPE, 0);
    }

    /**
     * 是否导入过系统日历
     */
    public static void setWasImportSysCalendar(boolean isWasImportSysCalendar) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_WAS_IMPORT_SYS_CALENDAR, isWasImportSysCalendar);
    }

    /**
     * 是否导入过系统日历
     */
    public static boolean getWasImportSysCalendar() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_WAS_IMPORT_SYS_CALENDAR, false);
    }

    /**
     * 是否开启过菜单功能
     */
    public static void setWasOpenMenuFunc(boolean isWasOpenMenuFunc) {
        // Written directly by this setter and also, with true, by setSidebarPhoneRecordStatus,
        // setEnableLockScreen and setMenuSidebarFloatStatus. None of those ever writes false, so
        // once set it stays true unless this method is called with false.
        ConfigMng.getInstance().saveBooleanKey(KEY_WAS_OPEN_MENU_FUNC, isWasOpenMenuFunc);
    }

    /**
     * 是否开启过菜单功能
     */
    public static boolean getWasOpenMenuFunc() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_WAS_OPEN_MENU_FUNC, false);
    }

    public static void setPreventQuickRecordGuideSecond(boolean isPrevent) {
        // Second boolean on its own key, independent of KEY_PREVENT_QUICK_RECORD_GUIDE. Setting
        // one does not change the other.
        ConfigMng.getInstance().saveBooleanKey(KEY_PREVENT_QUICK_RECORD_GUIDE_SECOND, isPrevent);
    }

    public static boolean getPreventQuickRecordGuideSecond() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_PREVENT_QUICK_RECORD_GUIDE_SECOND, false);
    }

    /**
     * 是否开启过防止在录音未开始用户就点击保存
     */
    public static void setPreventQuickRecordGuide(boolean isPrevent) {
        ConfigMng.getInstance().saveBooleanKey(KEY_PREVENT_QUICK_RECORD_GUIDE, isPrevent);
    }

    /**
     * 是否开启过防止在录音未开始用户就点击保存
     */
    public static boolean getPreventQuickRecordGuide() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_PREVENT_QUICK_RECORD_GUIDE, false);
    }

    /**
     * style 0 表示浅色 1 表示 深色，-1 表示系统，但是-1在旧版系统上无效
     */
    public static void setNoteThemeType(int type) {
        // Stores the value as given with no range check. Only -1, 0 and 1 are given a meaning in
        // the comments.
        ConfigMng.getInstance().saveIntKey(KEY_NOTE_THEME_TYPE, type);
    }

    /**
     * 0表示浅色 1表示深色，-1表示系统
     */
    public static int getNoteThemeType() {
        // The default depends on the device. When AppUtils.isDarkThemeSupportFollowSystem() is
        // true, an unset value reads as -1 (follow system); otherwise it reads as 1 (dark). A
        // value that has been stored is returned unchanged in both branches, including -1 on a
        // device where that check is false.
        if (AppUtils.isDarkThemeSupportFollowSystem()) {
            return ConfigMng.getInstance().loadIntKey(KEY_NOTE_THEME_TYPE, -1);
        }
        return ConfigMng.getInstance().loadIntKey(KEY_NOTE_THEME_TYPE, 1);
    }

    public static void setSyncAutoMode(int autoMode) {
        // Sync mode is an opaque int and defaults to 0 when unset. The same holds for the download
        // mode below.
        ConfigMng.getInstance().saveIntKey(KEY_NOTE_SYNC_AUTO_MODE, autoMode);
    }

    public static int getSyncAutoMode() {
        return ConfigMng.getInstance().loadIntKey(KEY_NOTE_SYNC_AUTO_MODE, 0);
    }

    public static void setDownLoadMode(int autoMode) {
        ConfigMng.getInstance().saveIntKey(KEY_NOTE_DOWNLOAD_TYPE, autoMode);
    }

    public static int getDownLoadMode() {
        return ConfigMng.getInstance().loadIntKey(KEY_NOTE_DOWNLOAD_TYPE, 0);
    }

    public static void setMenuClickHelp(boolean isClicked) {
        // Records that the menu help was clicked. The getter returns false until this is called
        // with true.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_USER_CLICK_MENU_HELP, isClicked);
    }

    public static boolean getMenuClickHelp() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_USER_CLICK_MENU_HELP, false);
    }


    public static void setAutoStartPermissionStatus(boolean isPermissionStatus) {
        // Kept apart from KEY_AUTOSTART_CHECKED, which records the dialog's "do not show again"
        // box. This key holds the permission status.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_AUTO_START_PERMISSION_STATUS, isPermissionStatus);
    }

    public static boolean getAutoStartPermissionStatus() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_AUTO_START_PERMISSION_STATUS, false);
    }

    public static void setPhoneCutoutHeight(int cutoutHeight) {
        // Cutout height is stored as an int in whatever unit the caller measured, and reads 0
        // until set. It is kept separate from the getIsPhoneCutout flag.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_PHONE_CUTOUT_HEIGHT, cutoutHeight);
    }

    public static int getPhoneCutoutHeight() {
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_PHONE_CUTOUT_HEIGHT, 0);
    }

    public static void setIsPhoneCutout(boolean isCutout) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_PHONE_CUTOUT, isCutout);
    }

    public static boolean getIsPhoneCutout() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_PHONE_CUTOUT, false);
    }

    public static void setFuncFirstReportNotification(boolean isNeedReport) {
        // Default true, so the first report is treated as needed until a caller stores false,
        // presumably after reporting. setFirstReportLockScreen works the same way on its own key.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_FUNC_FIRST_REPORT_NOTIFICATION, isNeedReport);
    }

    public static boolean getFuncFirstReportNotification() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_FUNC_FIRST_REPORT_NOTIFICATION, true);
    }

    public static void setFirstReportLockScreen(boolean isNeedReport) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_FUNC_FIRST_REPORT_LOCK_SCREEN, isNeedReport);
    }

    public static boolean getFirstReportLockScreen() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_FUNC_FIRST_REPORT_LOCK_SCREEN, true);
    }

    public static void setGuidePhoneNote(boolean isGuide) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_GUIDE_PHONE_NOTE, isGuide);
    }

    public static boolean getGuidePhoneNote() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_GUIDE_PHONE_NOTE, false);
    }

    public static void setSidebarPhoneRecordStatus(boolean isOpen) {
        // Only the switch-on case touches the menu-function flag. It is set before the recording
        // flag, so the flag is already true by the time the new status is stored.
        if (isOpen) {
            setWasOpenMenuFunc(true);
        }
        ConfigMng.getInstance().saveBooleanKey(KEY_SETTING_SIDEBAR_PHONE_RECORD, isOpen);
    }

    public static boolean getSidebarPhoneRecordStatus() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_SETTING_SIDEBAR_PHONE_RECORD, false);
    }

    public static boolean getSidebarPhoneRecordCallEndStatus() {
        // Default true. Until false is stored under KEY_PHONE_CALL_END or KEY_PHONE_CALL_IN, both
        // the call-end and call-in options read as on.
        return ConfigMng.getInstance().loadBooleanKey(KEY_PHONE_CALL_END, true);
    }

    public static boolean getSidebarPhoneRecordCallInStatus() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_PHONE_CALL_IN, true);
    }

    public static void setCloudTotalSize(long cloudTotalSize) {
        ConfigMng.getInstance().saveLongKey(KEY_CLOUD_TOTAL_SIZE, cloudTotalSize);
    }

    public static long getCloudTotalSize() {
        // Sizes are bytes, per the key comments, and read as 0 until the first save. Callers
        // working out a used fraction should expect a total of 0.
        return ConfigMng.getInstance().loadLongKey(KEY_CLOUD_TOTAL_SIZE, 0);
    }

    public static void setCloudUsedSize(long cloudUsedSize) {
        ConfigMng.getInstance().saveLongKey(KEY_CLOUD_USED_SIZE, cloudUsedSize);
    }

    public static long getCloudUsedSize() {
        return ConfigMng.getInstance().loadLongKey(KEY_CLOUD_USED_SIZE, 0);
    }

    public static void setLockAppHint(boolean isHint) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_PWD_LOCK_APP_HINT, isHint);
    }

    public static boolean getLockAppHint() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_PWD_LOCK_APP_HINT, false);
    }

    public static void setLockNoteHint(boolean isHint) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_PWD_LOCK_NOTE_HINT, isHint);
    }

    public static boolean getLockNoteHint() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_PWD_LOCK_NOTE_HINT, false);
    }

    public static void setLockType(int type) {
        // Lock type is an opaque int that defaults to 0. It is kept separate from the on or off
        // state in KEY_IS_APP_LOCK.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_PWD_LOCK_TYPE, type);
    }

    public static int getLockType() {
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_PWD_LOCK_TYPE, 0);
    }

    public static void setIsAppLock(boolean isLock) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_APP_LOCK, isLock);
    }

    public static boolean getIsAppLock() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_APP_LOCK, false);
    }


    /**
     * 锁屏便签是否开启
     *
     * @param enableLockScreen
     */
    public static void setEnableLockScreen(boolean enableLockScreen) {
        // Same side effect as the sidebar and phone-record setters: switching the lock-screen note
        // on also records that a menu function has been opened. Switching it off leaves that flag
        // as it was.
        if (enableLockScreen) {
            ConfigMng.setWasOpenMenuFunc(true);
        }
        ConfigMng.getInstance().saveBooleanKey(KEY_ENABLE_APP_LOCKSCREEN, enableLockScreen);
    }

    /**
     * 锁屏便签是否开启
     */
    public static boolean isEnableLockScreen() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_ENABLE_APP_LOCKSCREEN, false);
    }

    /**
     * 是否已经初始化过首次打开引导
     */
    public static boolean isUserGuideInited() {
        // Default false, so a fresh install reports the first-open guide as not yet done until
        // setUserGuideInited(true) is stored.
        return ConfigMng.getInstance().loadBooleanKey(KEY_INIT_USER_GUIDE, false);
    }

    /**
     * 初始化完首次打开引导
     */
    public static void setUserGuideInited(boolean isInitedFirstLaunch) {
        ConfigMng.getInstance().saveBooleanKey(KEY_INIT_USER_GUIDE, isInitedFirstLaunch);
    }

    /**
     * MIUI弹窗勾选,不再显示
     * @param isChecked true:勾选
     */
    public static void setUnableCheckMiuiChecked(boolean isChecked) {
        // This dialog's "do not show again" box has its own key, separate from the Huawei or
        // Xiaomi auto-start box handled below.
        ConfigMng.getInstance().saveBooleanKey(KEY_MIUI_CHECKED, isChecked);
    }

    /**
     * 是否MIUI勾选过,不再显示
     */
    public static boolean isUnableCheckMiuiChecked() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_MIUI_CHECKED, false);
    }

    /**
     * Huawei或者Xiaomi弹窗勾选,不再显示
     * @param isChecked true:勾选
     */
    public static void setAutoStartChecked(boolean isChecked) {
        ConfigMng.getInstance().saveBooleanKey(KEY_AUTOSTART_CHECKED, isChecked);
    }

    /**
     * 是否Huawei或者Xiaomi勾选过,不再显示
     */
    public static boolean isAutoStartChecked() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_AUTOSTART_CHECKED, false);
    }

    public static void setCurrCategoryId(long categoryId) {
        ConfigMng.getInstance().saveLongKey(ConfigMng.KEY_CURR_CATEGORY_ID, categoryId);
    }

    public static long getCurrCategoryId() {
        // Default -1L when nothing is stored, which callers can tell apart from a real category id
        // saved by setCurrCategoryId.
        return ConfigMng.getInstance().loadLongKey(ConfigMng.KEY_CURR_CATEGORY_ID, -1L);
    }

    /**
     * 保存是否是第一次时编辑
     *
     * @param isFirstEditCalendar
     */
    public static void setIsFirstEditGuide(boolean isFirstEditCalendar) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_EDIT_GUIDE, isFirstEditCalendar);
    }

    /**
     * 获取是否是第一次时编辑
     */
    public static boolean getIsFirstEditGuide() {
        // The first-time guide getters default to true, so each guide counts as pending until its
        // setter stores false. This holds for edit, record, pro record, remind, empty list, first
        // launch and subscribe.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_EDIT_GUIDE, true);
    }

    /**
     * 保存是否是第一次录音
     *
     * @param isFirstRecordGuide
     */
    public static void setIsFirstRecordGuide(boolean isFirstRecordGuide) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_RECORD_GUIDE, isFirstRecordGuide);
    }

    /**
     * 获取是否是第一次录音
     */
    public static boolean getIsFirstRecordGuide() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_RECORD_GUIDE, true);
    }

    /**
     * 保存是否是第一次pro录音
     *
     * @param isFirstRecordProGuide
     */
    public static void setIsFirstRecordProGuide(boolean isFirstRecordProGuide) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_RECORD_PRO_GUIDE, isFirstRecordProGuide);
    }

    /**
     * 获取是否是第一次pro录音
     */
    public static boolean getIsFirstRecordProGuide() {
        // Kept separate from KEY_IS_FIRST_RECORD_GUIDE, so the normal and pro recorder guides are
        // each shown and cleared on their own.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_RECORD_PRO_GUIDE, true);
    }

    /**
     * 保存是否是第一次提醒
     *
     * @param isFirst
     */
    public static void setFirstSetRemind(boolean isFirst) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_SET_REMIND, isFirst);
    }

    /**
     * 是否是第一次提醒
     */
    public static boolean isFirstSetRemind() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_SET_REMIND, true);
    }

    /**
     * 记录第一次启动列表空数据时展示引导
     *
     * @param isFirst
     */
    public static void setIsFirstEmptyGuide(boolean isFirst) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_EMPTY_GUIDE, isFirst);
    }

    /**
     * 获取是否第一次启动列表空数据时展示引导
     */
    public static boolean getIsFirstEmptyGuide() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_EMPTY_GUIDE, true);
    }

    /**
     * 设置是第一次启动APP
     *
     * @param isFirst
     */
    public static void setIsFirstLaunch(boolean isFirst) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_LAUNCH, isFirst);
    }

    /**
     * 判断是否为第一次启动app
     */
    public static boolean getIsFirstLaunch() {
        // True until setIsFirstLaunch(false) is stored. Reading the value does not clear it, so
        // the caller must write false to end first-launch behaviour.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_LAUNCH, true);
    }

    /**
     * 是否展示订阅弹窗
     */
    public static boolean isFirstShowSubscribe() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_IS_FIRST_SHOW_SUB, true);
    }

    /**
     * 设置展示过订阅弹窗
     *
     * @param isFirst
     */
    public static void setFirstShowSubscribe(boolean isFirst) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_IS_FIRST_SHOW_SUB, isFirst);
    }

    /**
     * 时候升级并获取欢迎页权限
     *
     * @return
     */
    public static boolean getIsUpdateLaunch() {
        // Returns true when the stored int is 0 or less, which includes an empty store, and false
        // once setUpateVersion has written 1.
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_IS_UPDATE_LAUNCH, 0) <= 0;
    }

    /**
     * 升级后欢迎页已经运行过
     */
    public static void setUpateVersion() {
        // Writes 1 so that getIsUpdateLaunch returns false from then on.
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_IS_UPDATE_LAUNCH, 1);
        // Followed by commitSync on the same instance. It is the only setter in this class that
        // calls commitSync after writing.
        ConfigMng.getInstance().commitSync();
    }

    /**
     * 记录上次同步笔记时间
     *
     * @param time
     */
    public static void setNoteSyncTime(long time) {
        // Stores the last sync time as given. getNoteSyncTime returns 0 when none has been
        // recorded.
        ConfigMng.getInstance().saveLongKey(ConfigMng.KEY_NOTE_SYNC_TIME, time);
    }

    public static long getNoteSyncTime() {
        return ConfigMng.getInstance().loadLongKey(ConfigMng.KEY_NOTE_SYNC_TIME, 0);
    }

    /**
     * 是否开启侧边栏
     *
     * @param isOpen
     */
    public static void setMenuSidebarFloatStatus(boolean isOpen) {
        // Switching on also sets the menu-function flag, before the sidebar state is stored.
        // Switching off writes only the sidebar state.
        if (isOpen) {
            setWasOpenMenuFunc(true);
        }
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_MAIN_MENU_SIDEBAR_FLOAT, isOpen);
    }

    /**
     * 侧边栏是否开启
     */
    public static boolean getMenuSidebarFloatStatus() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_MAIN_MENU_SIDEBAR_FLOAT, false);
    }

    /**
     * 是否提示过悬浮窗
     */
    public static void setFloatShowHint(boolean isShowHint) {
        // A one-time hint flag that reads false until true is stored.
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_MAIN_FLOAT_SHOW_HINT, isShowHint);
    }

    /**
     * 获取提示悬浮窗标记
     */
    public static boolean getFloatShowHint() {
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_MAIN_FLOAT_SHOW_HINT, false);
    }

    /**
     * 是否点击开启了通知栏
     *
     * @param isOpen
     */
    public static void setMenuNotificationStatus(boolean isOpen) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_MAIN_MENU_NOTIFICATION, isOpen);
    }

    /**
     * 获取是否点击了通知栏
     */
    public static boolean getMenuNotificationStatus() {
        // Default true, so the notification-bar menu reads as on until false is stored.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_MAIN_MENU_NOTIFICATION, true);
    }

    /**
     * 侧边栏是否贴边隐藏(长按侧边栏,侧边栏是否贴边隐藏) true-隐藏， false-不隐藏
     */
    public static void setSidebarHideStatus(boolean isOpen) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SETTING_SIDEBAR_HIDE, isOpen);
    }

    public static boolean getSidebarHideStatus() {
        // Default true: holding the sidebar hides it against the edge unless false has been
        // stored.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SETTING_SIDEBAR_HIDE, true);
    }

    /**
     * 是否长按锁定侧边栏位置
     */
    public static void setSidebarLockPos(boolean lock) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SETTING_SIDEBAR_LOCK, lock);
    }

    public static boolean getSidebarLockPos() {
        // Default false, so the sidebar position is not locked until true is stored.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SETTING_SIDEBAR_LOCK, false);
    }

    /**
     * 是否强制为暗色模式
     */
    public static void setDarkThemeStatus(boolean open) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SETTING_DARK_THEME, open);
    }

    public static boolean getDarkThemeStatus() {
        // This forced-dark flag is a boolean of its own. It is separate from the int theme type
        // read by getNoteThemeType, and the two are not kept in step here.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SETTING_DARK_THEME, false);
    }

    /**
     * 便签编辑是否需要密码
     */
    public static void setNotePwdStatus(boolean open) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_SETTING_NOTE_PWD, open);
    }

    public static boolean getNotePwdStatus() {
        // Default false, so editing a note needs no password until true is stored.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_SETTING_NOTE_PWD, false);
    }

    /**
     * 侧边栏展开方式 0:贴边展开 1:长按展开
     */
    public static void setSidebarShowWay(boolean isOpen) {
        // The boolean stands in for the 0 and 1 ways in the comment above, and getSidebarShowWay
        // reads true when nothing is stored.
        ConfigMng.getInstance().saveBooleanKey(KEY_SETTING_SIDEBAR_SHOW_WAY, isOpen);
    }

    public static boolean getSidebarShowWay() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_SETTING_SIDEBAR_SHOW_WAY, true);
    }

    /**
     * 侧边栏展开位置 0:上 1:下
     */
    public static void setSidebarPosition(boolean isOpen) {
        // Default false on read. Like the show way, the 0 and 1 positions in the comment are
        // stored as a boolean.
        ConfigMng.getInstance().saveBooleanKey(KEY_SETTING_SIDEBAR_SHOW_POSITION, isOpen);
    }

    public static boolean getSidebarPosition() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_SETTING_SIDEBAR_SHOW_POSITION, false);
    }

    /**
     * 本日是否开启今日看板的通知
     */
    public static boolean isEnableDailyNotificationToday() {
        // Seconds since the epoch, the same unit setDailyNotificationTodayDisableTime stores, so
        // adding 86400 below covers exactly one day.
        long currTime = System.currentTimeMillis() / 1000;
        long disableTime = ConfigMng.getInstance().loadLongKey(ConfigMng.KEY_DAILY_NOTIFICATION_TODAY_DISABLE_TIME, 0);
        // With nothing stored (0), or a non-positive value, the notification counts as enabled.
        if (disableTime <= 0) {
            return true;
        }
        // Enabled again once a full day has passed, boundary included. Example: disableTime 1000
        // gives false at 87399 and true at 87400. This is the opposite comparison from the reward
        // and clipboard checks, where equality still counts as blocked.
        return disableTime + 24 * 60 * 60 <= currTime;
    }

    /**
     * 记录今日再也不显示的时间
     */
    public static void setDailyNotificationTodayDisableTime() {
        // Stores the current time in seconds, not a value from the caller, so
        // isEnableDailyNotificationToday returns false for the next 86400 seconds.
        ConfigMng.getInstance().saveLongKey(ConfigMng.KEY_DAILY_NOTIFICATION_TODAY_DISABLE_TIME, System.currentTimeMillis() / 1000);
    }

    /**
     * 获取是否关闭了今日看板通知
     */
    public static boolean isDailyNotiClosed() {
        // A permanent on or off flag, independent of the one-day time above. A caller wanting both
        // rules has to check both.
        return ConfigMng.getInstance().loadBooleanKey(ConfigMng.KEY_DAILY_NOTIFICATION_CLOSED, false);
    }

    /**
     * 是否关闭今日看板的通知
     */
    public static void setDailyNotiClosed(boolean isClosed) {
        ConfigMng.getInstance().saveBooleanKey(ConfigMng.KEY_DAILY_NOTIFICATION_CLOSED, isClosed);
    }

    /**
     * 保存指纹验证状态
     */
    public static void setBiometricStatus(boolean isSuccess) {
        // Only stores the last result as a boolean. The getter returns false until true has been
        // saved.
        ConfigMng.getInstance().saveBooleanKey(KEY_SETTING_BIOMETRIC_STATUS, isSuccess);
    }

    /**
     * 获取指纹验证状态
     */
    public static boolean getBiometricStatus() {
        return ConfigMng.getInstance().loadBooleanKey(KEY_SETTING_BIOMETRIC_STATUS, false);
    }
    /**
     * 是否展示声波
     */
    public static void setShowWaveBtn(boolean isShow) {
        ConfigMng.getInstance().saveBooleanKey(KEY_SHOW_WAVE_BTN, isShow);
    }
    /**
     * 是否展示声波
     */
    public static boolean getShowWaveBtn() {
        // Default true, so the wave button shows until false is stored.
        return ConfigMng.getInstance().loadBooleanKey(KEY_SHOW_WAVE_BTN, true);
    }
    public static int getRemindType() {
        // Remind type is an opaque int that reads as 0 when unset.
        return ConfigMng.getInstance().loadIntKey(ConfigMng.KEY_REMIND_TYPE, 0);
    }

    public static void setRemindType(int type) {
        ConfigMng.getInstance().saveIntKey(ConfigMng.KEY_REMIND_TYPE, type);
    }
    //获取语言
    public static String getLanguageToServer(){
        // An empty string means no language has been saved.
        String lan = getInstance().loadStringKey(KEY_LANGUAGE, "");
        if(TextUtils.isEmpty(lan)){
            // With no saved language, the result comes from LanguageUtil.getLocalLanguage with
            // "en" passed in, not the literal "en" that getAppLanguage falls back to. The two
            // methods can differ on a fresh install.
            return LanguageUtil.getLocalLanguage("en");
        }
        return lan;
    }

    public static String getAppLanguage(){
        // Reads the same key as getLanguageToServer.
        String app_language = getInstance().loadStringKey(ConfigMng.KEY_LANGUAGE, "");
        if (TextUtils.isEmpty(app_language)){
            // A missing or empty value is replaced with "en", so this method never returns an
            // empty string.
            app_language="en";
        }
        return app_language;
    }

    public static void initLanguageConfig(Context context) {
        // Passes the raw stored value, which may be the empty string, straight to
        // LanguageUtil.initLanguageConfig. None of the fallbacks used by the two getters above are
        // applied.
        LanguageUtil.initLanguageConfig(context, ConfigMng.getInstance().loadStringKey(ConfigMng.KEY_LANGUAGE, ""));
    }
}
