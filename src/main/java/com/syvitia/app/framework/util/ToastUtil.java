/*
 * Every overload ends in showToast(String, int). It takes the context from setContext, or else
 * from the shared application context, and does nothing when the context or text is missing. It
 * shows the toast right away on the main thread and posts it there from any other thread.
 */
package com.syvitia.app.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvitia.app.framework.wl.app.AppContextHolder;

/**
 * Shows toasts from anywhere, on the main thread, with the application context (or the context
 * given to setContext, e.g. after the language changed).
 */
public class ToastUtil {
    /**
     * While set, this context is used for every later toast; setting null falls back to
     * AppContextHolder again.
     */
    private static Context sContext;
    /**
     * Bound to the main looper, so toasts requested from worker threads are created and shown on
     * the main thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void setContext(Context context) {
        sContext = context;
    }

    private static Context getContext() {
        return sContext != null ? sContext : AppContextHolder.sAppContext;
    }

    public static void showToast(final String text, final int duration) {
        final Context context = getContext();
        // Before any context exists, or with null text, the call is silently dropped rather than
        // failing.
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }

    /**
     * The string is resolved with the chosen context's resources before being handed to the text
     * overload.
     */
    public static void showToast(int resId, int duration) {
        Context context = getContext();
        if (context != null) {
            showToast(context.getString(resId), duration);
        }
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showText(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showTextRes(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showResource(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }
}
