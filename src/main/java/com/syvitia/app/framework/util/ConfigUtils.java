package com.syvitia.app.framework.util;

import android.content.Context;

import com.syvitia.app.common.util.PrefsStore;

/**
 * Gives the framework the app context and the app's settings store; the app sets them at start
 * and again after a language change.
 */
public class ConfigUtils {

    private static Context sContext;
    private static PrefsStore sConfig;

    public static synchronized void init(Context context, PrefsStore config) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfig = config;
    }
}
