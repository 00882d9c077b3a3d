package com.syvitia.android.ad.view;

/**
 * An ad could not be set up for loading; errorCode tells why.
 */
public class AdInitException extends Exception {

    /** The unit has no config (yet). */
    public static final int NO_CONFIG = -10001;
    /** The unit's config holds no unit to load. */
    public static final int NO_UNIT = -10002;
    /** No context to load in. */
    public static final int NO_CONTEXT = -10003;

    public int errorCode;

    public AdInitException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
