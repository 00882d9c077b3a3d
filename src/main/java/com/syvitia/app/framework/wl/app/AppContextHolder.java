package com.syvitia.app.framework.wl.app;

import android.content.Context;

/**
 * Holds the application context for framework code that has no context of its own (presenters,
 * toasts, error messages). The application sets it at start and again after a language change.
 */
public class AppContextHolder {
    public static Context sAppContext;
}
