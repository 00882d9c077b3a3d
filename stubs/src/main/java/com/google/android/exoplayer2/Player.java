// A stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2) Player: playback states and the
// event listener, all of whose methods may be left out.
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int TIMELINE_CHANGE_REASON_RESET = 1;

    /** The reason of an onTimelineChanged call, one of the TIMELINE_CHANGE_REASON_ values. */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @interface TimelineChangeReason {
    }

    interface EventListener {
        /**
         * Empty in this stub, so it never forwards to the deprecated three-argument form as
         * ExoPlayer's default does.
         */
        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        @Deprecated
        default void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onSeekProcessed() {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    /** Seeks in window windowIndex; C.TIME_UNSET seeks to the window's default position. */
    void seekTo(int windowIndex, long positionMs);

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    /** In ms, C.TIME_UNSET while not known. */
    long getDuration();

    long getCurrentPosition();

    long getBufferedPosition();

    void stop();

    void release();
}
