package com.syvitia.common;

import android.content.Context;
import android.os.Build;

import com.syvitia.util.DeviceUtil;
import com.syvitia.util.SystemUtil;

import java.util.Locale;

/**
 * Device facts for request headers; the id and locale come from {@link DeviceUtil} and
 * {@link SystemUtil}.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static Locale getSystemLocale() {
        return SystemUtil.getSystemLocale();
    }
}
