// A stand-in for ExoPlayer 2.11 TrackSelectionArray: the selected tracks (not exposed here).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();

    public final int length = 0;
}
