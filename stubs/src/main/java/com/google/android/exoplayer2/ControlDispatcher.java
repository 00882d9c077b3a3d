// Stand-in for ExoPlayer 2.x: passes playback control requests on to a player.
package com.google.android.exoplayer2;

public interface ControlDispatcher {

    /** Returns whether the request was passed to the player. */
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

    /** Returns whether the request was passed to the player. */
    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);
}
