package com.syvitia.android.note.utils;

import com.syvitia.note.core.utils.AppUtils;

/**
 * The current account for paths and checks.
 */
public final class CallUtils {

    private CallUtils() {
    }

    /**
     * Id of the current user, 0 when nobody is logged in.
     */
    public static Long getUserId() {
        Long userId = AppUtils.getUserId();
        return userId == null ? Long.valueOf(0L) : userId;
    }
}
