package com.syvitia.android.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's own preferences: the stored ad config, the ad domain, the report switches, the
 * backup ads per ad id and the splash list, with the times they were last fetched.
 */
public class SharedprefApi {

    private static final String PREF_NAME = "ad_sdk_config";

    private static final String KEY_LAST_CONFIG_TIME = "last_config_time";
    private static final String KEY_AD_DOMAIN = "ad_domain";
    private static final String KEY_IS_REPORT = "is_report";
    private static final String KEY_REPORT_SHOWAD_RULE = "report_showad_rule";
    private static final String KEY_AD_CONFIG = "ad_config";
    private static final String KEY_BACKUP_LIST = "backup_list_";
    private static final String KEY_SPLASH_REQ_TIME = "ad_splash_req_time";
    private static final String KEY_SPLASH_LIST = "ad_splash_list";

    private static SharedPreferences getPref(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLastConfigTime(Context context) {
        return getPref(context).getLong(KEY_LAST_CONFIG_TIME, 0);
    }

    public static void setLastConfigTime(Context context, long time) {
        getPref(context).edit().putLong(KEY_LAST_CONFIG_TIME, time).apply();
    }

    public static String getAdDomain(Context context) {
        return getPref(context).getString(KEY_AD_DOMAIN, "");
    }

    public static void setAdDomain(Context context, String domain) {
        getPref(context).edit().putString(KEY_AD_DOMAIN, domain).apply();
    }

    public static int getIs_report(Context context) {
        return getPref(context).getInt(KEY_IS_REPORT, 0);
    }

    public static void setIs_report(Context context, int isReport) {
        getPref(context).edit().putInt(KEY_IS_REPORT, isReport).apply();
    }

    /**
     * The server's show-report rule: the number of seconds after which a shown ad that is still
     * on screen is reported again; 0 (or less) means no repeat.
     */
    public static void setReportShowadRule(Context context, int rule) {
        getPref(context).edit().putInt(KEY_REPORT_SHOWAD_RULE, rule).apply();
    }

    /**
     * The delays in ms after which a show is reported again, made from the stored rule.
     */
    public static List<Integer> getReportShowadRule(Context context) {
        List<Integer> delays = new ArrayList<>();
        int rule = getPref(context).getInt(KEY_REPORT_SHOWAD_RULE, 0);
        if (rule > 0) {
            delays.add(rule * 1000);
        }
        return delays;
    }

    public static String getAdConfig(Context context) {
        return getPref(context).getString(KEY_AD_CONFIG, "");
    }

    public static void setAdConfig(Context context, String json) {
        getPref(context).edit().putString(KEY_AD_CONFIG, json).apply();
    }

    public static void setBackupListConfig(Context context, String json, String adId) {
        getPref(context).edit().putString(KEY_BACKUP_LIST + adId, json).apply();
    }

    public static String getBackupListConfig(Context context, String pid) {
        return getPref(context).getString(KEY_BACKUP_LIST + pid, null);
    }

    public static long getAdSplashReqtime(Context context) {
        return getPref(context).getLong(KEY_SPLASH_REQ_TIME, 0);
    }

    public static void setAdSplashReqtime(Context context, long time) {
        getPref(context).edit().putLong(KEY_SPLASH_REQ_TIME, time).apply();
    }

    public static String getAdSplashList(Context context) {
        return getPref(context).getString(KEY_SPLASH_LIST, null);
    }

    public static void setAdSplashList(Context context, String json) {
        getPref(context).edit().putString(KEY_SPLASH_LIST, json).apply();
    }
}
