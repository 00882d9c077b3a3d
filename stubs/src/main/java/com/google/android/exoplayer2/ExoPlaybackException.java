// A stand-in for ExoPlayer 2.11 ExoPlaybackException: a playback error with its type.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, String message) {
        super(message);
        this.type = type;
    }

    /**
     * Takes a message string; ExoPlayer's takes an IOException cause.
     */
    public static ExoPlaybackException createForSource(String message) {
        return new ExoPlaybackException(TYPE_SOURCE, message);
    }
}
