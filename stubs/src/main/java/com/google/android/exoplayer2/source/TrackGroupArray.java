// A stand-in for ExoPlayer 2.11 TrackGroupArray: the media's track groups (not exposed here).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;
}
