package com.syvitia.note.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device language and the app's chosen display language.
 */
public class LanguageUtil {

    /**
     * The system language as sent to the server ("en" when it can't be read).
     */
    public static String getCurrSystemLanguageToServerDef() {
        return getLocalLanguage("en");
    }

    /**
     * The language code of the system locale, or def when there is none.
     */
    public static String getLocalLanguage(String def) {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String lang = locale != null ? locale.getLanguage() : null;
        return TextUtils.isEmpty(lang) ? def : lang;
    }

    /**
     * Applies the stored language; an empty one leaves the system language.
     */
    public static void initLanguageConfig(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return;
        }
        updateLanguage(context, new Locale(language));
    }

    public static void updateLanguage(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            Resources appRes = app.getResources();
            Configuration appConfig = appRes.getConfiguration();
            appConfig.setLocale(locale);
            appRes.updateConfiguration(appConfig, appRes.getDisplayMetrics());
        }
    }
}
