package com.syvitia.util;

import android.content.Context;

/**
 * Holds the application context. The first call of {@link #getApplicationContext(Context)} (made
 * by the core when it starts) keeps it, so that helpers without a context parameter can use it.
 */
public class ContextUtil {

    private static volatile Context sAppContext;

    /**
     * Returns the application context of the given context (the context itself when it has none)
     * and remembers it.
     */
    public static Context getApplicationContext(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        sAppContext = app;
        return app;
    }

    /** The application context remembered by {@link #getApplicationContext(Context)}, or null. */
    public static Context getContext() {
        return sAppContext;
    }
}
