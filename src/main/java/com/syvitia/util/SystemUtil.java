package com.syvitia.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * System settings of the device.
 */
public class SystemUtil {

    /** The system's first locale (not the app's own language setting). */
    public static Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!config.getLocales().isEmpty()) {
                return config.getLocales().get(0);
            }
            return Locale.getDefault();
        }
        return config.locale != null ? config.locale : Locale.getDefault();
    }

    public static boolean isDebug() {
        return AppConfig.DEBUG;
    }
}
