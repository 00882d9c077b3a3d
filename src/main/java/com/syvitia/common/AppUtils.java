package com.syvitia.common;

import android.content.Context;

import com.syvitia.util.AppUtil;
import com.syvitia.util.ContextUtil;

/**
 * Facts about the installed app; the package look-ups are those of {@link AppUtil}.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        return AppUtil.getVersionName(context);
    }

    /** The app's versionCode (0 when unknown). */
    public static int getVersion(Context context) {
        return AppUtil.getVersionCode(context);
    }

    public static Context getAppContext(Context context) {
        return ContextUtil.getApplicationContext(context);
    }
}
