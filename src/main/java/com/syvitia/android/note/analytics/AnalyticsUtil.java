package com.syvitia.android.note.analytics;

/**
 * Launch-side attribution events, sent through AppsFlyerTracker.
 */
public class AnalyticsUtil {

    /**
     * DAY2_RETENTION, once, on the day after install.
     */
    public static void trackDay2Retention() {
        AppsFlyerTracker.trackDay2Retention();
    }

    /**
     * IGG_LAUNCH, once per launch.
     */
    public static void trackLaunch() {
        AppsFlyerTracker.trackIggLaunch();
    }
}
