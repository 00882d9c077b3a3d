// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served at a version with these APIs): the constant the app uses.
package com.google.android.exoplayer2;

public final class C {
    /**
     * A time or position that is not set, e.g. "seek to the default position".
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
