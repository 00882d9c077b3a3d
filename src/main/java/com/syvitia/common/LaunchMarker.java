package com.syvitia.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Marks the launch period the app is in: the local calendar day, so that a launch is counted once a
 * day by comparing the stored marker with the current one.
 */
public class LaunchMarker {

    /** Today's local date as "yyyyMMdd". */
    public static String current() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
