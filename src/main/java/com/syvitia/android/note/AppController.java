package com.syvitia.android.note;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.android.note.analytics.AnalyticsUtil;
import com.syvitia.android.note.analytics.AppsFlyerTracker;
import com.syvitia.android.note.global.CustomACRACrashSend;
import com.syvitia.android.note.global.ImageCacheProxy;
import com.syvitia.android.note.ui.lockScreen.LockScreenActivity;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.app.AppContextHolder;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.note.model.AdConfigRs;
import com.syvitia.note.core.module.system.ConfigMng;

import com.syvitia.android.note.ui.main.model.InitEvent;
import com.syvitia.android.note.utils.AdManager;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.data.StringFormat;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: starts crash reporting, the note core, the language, analytics and the UI
 * state that every screen relies on.
 */
public class AppController extends Application {
    private static AppController sInstance;

    public static AppController getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Crash reports go through the app's own sender.
        ACRA.init(this, new CoreConfigurationBuilder(this)
                .setReportFormat(StringFormat.JSON)
                .setReportSenderFactoryClasses(CustomACRACrashSend.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppContextHolder.sAppContext = this;
        ToastUtil.setContext(this);
        NoteCore.getInstance().start(this);
        NoteCore.getInstance().setImageCacheProxy(new ImageCacheProxy());
        TagCrashError.reportCrash(this); // the crash the ACRA sender wrote last time
        setupLanguageAndAds(this);
        AdManager.getInstance(); // starts the ad SDK: it fetches the ad server's config
        initAccount();
        initUiState(this);
        AppsFlyerTracker.init(this);
        AnalyticsUtil.trackDay2Retention();
        AnalyticsUtil.trackLaunch();
        if (ConfigMng.isEnableLockScreen()) {
            LockScreenActivity.registerScreenOffReceiver(this);
        }
    }

    /**
     * Sends an analytics event with its name only.
     */
    public static void logEvent(String event) {
        if (sInstance == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        AccountInfo accountInfo = NoteCore.getInstance().getCurrAccountInfo();
        if (accountInfo != null && accountInfo.getUserId() != null) {
            values.put("user_id", accountInfo.getUserId());
        }
        AppsFlyerLib.getInstance().trackEvent(sInstance, event, values);
    }

    /**
     * From Android 10 an app in the background may not start activities, so the usage guide that
     * opens over the system settings cannot be shown.
     */
    public static boolean isGuideDisabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Applies the stored language and fetches the ad config for it.
     */
    public static void setupLanguageAndAds(Context context) {
        ConfigMng.initLanguageConfig(context);
        NoteCore.getInstance().getAdModule().getAdConfig(new HttpApiCallBack<AdConfigRs>(null) {
            @Override
            public void onResult(int code, String msg, AdConfigRs rs) {
                // AdModule stores a fetched config itself.
            }
        });
    }

    /**
     * Account start-up: /enter/init gives the free and Pro limits and the user's wealth; InitEvent
     * then tells the screens waiting for it (a purchase started before it ended) that it finished.
     */
    public static void initAccount() {
        NoteCore.getInstance().getUserModule().init(new HttpApiCallBack<InitInfo>(null) {
            @Override
            public void onResult(int code, String msg, InitInfo info) {
                if (code == 0 && info != null && info.getConfig() != null) {
                    NoteCore.getInstance().getAdModule().saveProConfig(info.getConfig());
                }
                if (code == 0 && info != null && info.getUser_wealth() != null) {
                    NoteCore.getInstance().getUserModule().saveWealthInfo(info.getUser_wealth());
                }
                EventBus.getDefault().post(new InitEvent(code == 0));
            }
        });
    }

    /**
     * Applies the stored theme (light, dark or the system's) to every screen.
     */
    public static void initUiState(Context context) {
        int themeType = ConfigMng.getNoteThemeType();
        if (themeType == -1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (themeType == 1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
