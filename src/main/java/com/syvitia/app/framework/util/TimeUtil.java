package com.syvitia.app.framework.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times and durations as text, in the device's time zone.
 */
public class TimeUtil {

    /** A time given in seconds since the epoch, as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** A time given in milliseconds since the epoch, as date and time in the user's format. */
    public static String formatTime(Context context, long millis) {
        return DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /** A time given in milliseconds since the epoch, as "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /** The month of a time given in milliseconds since the epoch, as "yyyy-MM". */
    public static String formatMonth(long millis) {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(millis));
    }

    /** A duration in seconds as "m:ss" (e.g. 0:30, 12:05); negative counts as 0. */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
