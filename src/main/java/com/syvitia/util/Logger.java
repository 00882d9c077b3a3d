package com.syvitia.util;

import android.util.Log;

/**
 * The one log helper of the app. Debug-level output (d, debug, i, info, log, print, trace) is
 * written only in a debug build; warnings and errors are always written.
 */
public class Logger {

    private static final String TAG = "Note";

    public static void d(String msg) {
        if (AppConfig.DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void i(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (AppConfig.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void print(String msg) {
        d(msg);
    }

    public static void trace(String msg) {
        if (AppConfig.DEBUG) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
