package com.syvitia.util;

/**
 * Build-wide switches shared by the app and its libraries. The build is a release build unless the
 * system property "note.debug" is "true" (set it for a debug run or a test).
 */
public class AppConfig {

    /** True in a debug build: extra logs and developer toasts are shown. */
    public static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("note.debug", "false"));

    /** Same switch as {@link #DEBUG}, under the name some callers use. */
    public static final boolean isDebug = DEBUG;

    /** True in a release build. */
    public static final boolean isRelease = !DEBUG;

    /**
     * Passed as ACRA's {@code endApplication} when a caught error is reported: a debug build stops
     * on such an error so it is seen at once, a release build reports it and keeps running.
     */
    public static final boolean ERROR_REPORT_TYPE = DEBUG;

    /** Same value as {@link #ERROR_REPORT_TYPE}, under the names other callers use. */
    public static final boolean endApplication = ERROR_REPORT_TYPE;
    public static final boolean endApplicationOnError = ERROR_REPORT_TYPE;
}
