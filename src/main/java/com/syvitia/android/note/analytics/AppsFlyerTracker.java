/*
 * Sets up AppsFlyer attribution and sends one-off analytics events for the note app. init maps the
 * saved language to a per-language id through two parallel string arrays, registers a conversion
 * listener that stores the install channel, sets a JSON customer id and starts tracking. The track
 * methods run off the caller's thread through Bolts tasks and keep flags in ConfigMng so each
 * event goes out once, or once per LaunchMarker value. trackSignUp writes install_date, which
 * trackDay2Retention reads, so retention can only fire after a sign-up was recorded. User ids come
 * from the user module or the stored "app_useruid", and events are skipped unless
 * TypeUtil.parseInt gives a value above 0.
 */
package com.syvitia.android.note.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.common.AppUtils;
import com.syvitia.common.LaunchMarker;
import com.syvitia.util.Logger;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.TypeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class AppsFlyerTracker {
    /**
     * Stays 0 until init reaches its last step, then holds the wall-clock millis at which init
     * finished; this file only writes it.
     */
    public static long initTime = 0;
    public static void init(final Context context) {
        ConfigMng configMng = ConfigMng.getInstance();
        String language = configMng.loadStringKey("language", "");
        String[] language_key = context.getResources().getStringArray(R.array.language_key);
        String[] language_iggid = context.getResources().getStringArray(R.array.af_language_iggid);
        // Defaults to 0, so an empty or unmatched saved language takes the first entry of
        // af_language_iggid; the arrays are read by the same index, so af_language_iggid needs an
        // entry for every index of language_key.
        int languageID = 0;
        for (int i = 0; i < language_key.length; i++) {
            if (language_key[i].equals(language)) {
                languageID = i;
                break;
            }
        }
        String iggid = language_iggid[languageID];
        // SDK debug logging is turned on only for non-release builds.
        if(!AppConfig.isRelease){
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                String data = "";
                // media_source wins when present, otherwise af_message is used; if neither key
                // exists data becomes null, which TextUtils.isEmpty treats as empty, so nothing is
                // saved.
                if (conversionData.containsKey("media_source")) {
                    data = (String) conversionData.get("media_source");
                } else {
                    data = (String) conversionData.get("af_message");
                }
                if (!TextUtils.isEmpty(data)) {
                    ConfigMng configMng = ConfigMng.getInstance();
                    configMng.saveStringKey("app_channel", data);
                    // Stored with commitSync here, while the track methods below use commitAsync.
                    configMng.commitSync();
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        }, context);
        // Stays empty if building the JSON throws; with iggid "x" the id becomes {"g_id":"x"}.
        String userID = "";
        JSONObject object = new JSONObject();
        try {
            object.put("g_id", iggid);
            userID = object.toString();
        } catch (Exception e) {
        }
        AppsFlyerLib.getInstance().setCustomerUserId(userID);

        Context appContext = AppUtils.getAppContext(context);
        // startTracking takes an Application, so if the app context is not one, tracking is not
        // started, though initTime is still set.
        if (appContext instanceof Application) {
            AppsFlyerLib.getInstance().startTracking((Application) appContext);
        }
        initTime = System.currentTimeMillis();
    }

    public static void trackSignUp(Context context) {
        String userID = NoteCore.getInstance().getUserModule().getUserId();
        // An empty user-module id falls back to the stored "app_useruid", defaulting to "0", which
        // the check below rejects.
        if (TextUtils.isEmpty(userID)) {
            userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        if (TypeUtil.parseInt(userID) <= 0) {
            return;
        }
        // Taken before the delay, so install_date records when trackSignUp was called rather than
        // when the event was sent.
        final long currentTime = System.currentTimeMillis();
        final String uid = userID;
        Context appContext = AppUtils.getAppContext(context);
        final Context finalContext = appContext;
        // The event is sent 3000 ms after this call, in a continuation of the delay task.
        Task.delay(3000L).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                ConfigMng configMng = ConfigMng.getInstance();
                // Once "sing_up_flag" is true, later calls send nothing, so SIGN_UP is sent at
                // most once while the stored flag stays set.
                boolean signUp = configMng.loadBooleanKey("sing_up_flag", false);
                if (!signUp) {
                    Map<String, Object> data = new HashMap();
                    data.put("userid", uid);
                    data.put("version", AppUtils.getVersion(finalContext));
                    AppsFlyerLib.getInstance().trackEvent(finalContext, "SIGN_UP", data);
                    configMng.saveBooleanKey("sing_up_flag", true);
                    // This is the install_date that trackDay2Retention compares against the
                    // current day.
                    configMng.saveLongKey("install_date", currentTime);
                    configMng.commitAsync();
                }
                return null;
            }
        });
    }

    public static void trackDay2Retention() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    ConfigMng configMng = ConfigMng.getInstance();
                    long install_date = configMng.loadLongKey("install_date", 0);
                    boolean second_day = configMng.loadBooleanKey("day_second_retention", false);
                    Date startDate = new Date(install_date);
                    Date currDate = new Date(System.currentTimeMillis());
                    // Today must be the calendar day right after install_date, in the same or the
                    // next year: install on day 59 and now on day 60 matches, as does Dec 31 then
                    // Jan 1. Nothing is sent while install_date is unset.
                    Calendar nextDay = Calendar.getInstance();
                    nextDay.setTime(startDate);
                    nextDay.add(Calendar.DAY_OF_YEAR, 1);
                    Calendar today = Calendar.getInstance();
                    today.setTime(currDate);
                    // "day_second_retention" makes the event one-shot, and install_date 0 means
                    // trackSignUp never stored a date.
                    if (!second_day && install_date > 0
                            && nextDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                            && nextDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                        // With account info present, the user-module id is preferred and
                        // "app_useruid" is the fallback; without it only "app_useruid" is tried.
                        // Each branch sends DAY2_RETENTION and sets the flag only when it has an
                        // id to send.
                        if (null != NoteCore.getInstance().getCurrAccountInfo()) {
                            String userID = NoteCore.getInstance().getUserModule().getUserId();
                            if (!TextUtils.isEmpty(userID)) {
                                Map<String, Object> data = new HashMap();
                                data.put("userid", userID);
                                AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "DAY2_RETENTION", data);
                                configMng.saveBooleanKey("day_second_retention", true);
                                configMng.commitAsync();
                            } else {
                                userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                                if (TypeUtil.parseInt(userID) > 0) {
                                    Map<String, Object> data = new HashMap();
                                    data.put("userid", userID);
                                    AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "DAY2_RETENTION", data);
                                    configMng.saveBooleanKey("day_second_retention", true);
                                    configMng.commitAsync();
                                }
                            }
                        } else {
                            String userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                            if (TypeUtil.parseInt(userID) > 0) {
                                Map<String, Object> data = new HashMap();
                                data.put("userid", userID);
                                AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "DAY2_RETENTION", data);
                                configMng.saveBooleanKey("day_second_retention", true);
                                configMng.commitAsync();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the task without setting the flag, so a later call tries
                    // again.
                    return null;
                }
                return null;
            }
        });
    }

    public static void trackIggLaunch() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    ConfigMng configMng = ConfigMng.getInstance();
                    // Holds the LaunchMarker value from the last send; the event repeats whenever
                    // the current marker differs, e.g. stored "a" and current "b" sends the event
                    // and stores "b".
                    String track = configMng.loadStringKey("IGG_LAUNCH", null);
                    if (track != null && track.equals(LaunchMarker.current())) {
                        return null;
                    }
                    // Same id selection as trackDay2Retention: the user-module id when account
                    // info exists, otherwise or when empty the stored "app_useruid".
                    if (null != NoteCore.getInstance().getCurrAccountInfo()) {
                        String userID = NoteCore.getInstance().getUserModule().getUserId();
                        if (!TextUtils.isEmpty(userID)) {
                            Map<String, Object> data = new HashMap();
                            data.put("userid", userID);
                            AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "IGG_LAUNCH", data);
                            configMng.saveStringKey("IGG_LAUNCH", LaunchMarker.current());
                            configMng.commitAsync();
                        } else {
                            userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                            if (TypeUtil.parseInt(userID) > 0) {
                                Map<String, Object> data = new HashMap();
                                data.put("userid", userID);
                                AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "IGG_LAUNCH", data);
                                configMng.saveStringKey("IGG_LAUNCH", LaunchMarker.current());
                                configMng.commitAsync();
                            }
                        }
                    } else {
                        String userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                        if (TypeUtil.parseInt(userID) > 0) {
                            Map<String, Object> data = new HashMap();
                            data.put("userid", userID);
                            AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "IGG_LAUNCH", data);
                            configMng.saveStringKey("IGG_LAUNCH", LaunchMarker.current());
                            configMng.commitAsync();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
    }

    /**
     * Subtracts bdate's DAY_OF_YEAR from smdate's, without comparing years; day 60 and day 59 give
     * 1, and swapping them gives -1.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        int time1 = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(bdate);
        int time2 = cal.get(Calendar.DAY_OF_YEAR);
        return time1 - time2;
    }

    public static void trackNewUser() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    ConfigMng configMng = ConfigMng.getInstance();
                    // Only the stored "app_useruid" is used here, not the user-module id.
                    boolean date = configMng.loadBooleanKey("newuser_af", false);
                    if (!date) {
                        String userID = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                        if (TypeUtil.parseInt(userID) > 0) {
                            Map<String, Object> data = new HashMap();
                            data.put("userid", userID);
                            AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "newuser", data);
                            Logger.e("af newuser", "af newuser rep");

                            try {
                                Locale locale = Locale.getDefault();
                                String language = locale.getLanguage();
                                String country = locale.getCountry();
                                // Arabic language with country "ae" in any case also sends
                                // newuser_ae with the same data; its own try block keeps a failure
                                // here from skipping the flag below.
                                if (language.equals("ar") && country.toLowerCase().equals("ae".toLowerCase())) {
                                    Logger.e("af ae newuser", "af ae newuser rep");
                                    AppsFlyerLib.getInstance().trackEvent(NoteCore.getInstance().getAppContext(), "newuser_ae", data);
                                }
                            } catch (Exception e) {
                            }

                            // Set only after a positive id was sent, so with no id yet the task
                            // retries on its next call.
                            configMng.saveBooleanKey("newuser_af", true);
                            configMng.commitAsync();
                        }
                    }
                } catch (Exception e) {

                }
                return null;
            }
        });
    }

}
