package com.syvitia.android.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Formatter;
import java.util.Locale;

/**
 * One player for the voice list: plays local recordings and http voice files, and reports the
 * progress of the row at {@link #position} to the {@link PlaybackListener} about once a second.
 */
public class VoicePlayer implements Player.EventListener {

    public interface PlaybackListener {
        void onPositionChanged(int index, long currentPosition);

        void onDurationChanged(int index, long durationMs);

        void onBufferedPositionChanged(int index, long bufferedPositionMs);

        void onStartTimeChanged(int index, String startTime);

        void onEndTimeChanged(int index, String endTime);

        /**
         * isUpdateStatus true: the voice ended (or failed), the row goes back to its start.
         */
        void onPlayStateChanged(int position, boolean isPlaying, boolean isUpdateStatus);
    }

    public SimpleExoPlayer exoPlayer;
    /**
     * The same player as exoPlayer.
     */
    public SimpleExoPlayer player;
    public ControlDispatcher controlDispatcher;
    public DataSource.Factory dataSourceFactory;
    public Handler handler;
    public Runnable updateProgressAction;
    public Timeline.Window window;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * The voice (path or URL) prepared in the player.
     */
    public String currentUri;
    /**
     * List index of the row the player belongs to, -1 for none.
     */
    public int position = -1;
    public boolean playCompleted;
    /**
     * Set when the row of the prepared voice was deleted; the next play clears it.
     */
    public boolean deleted;
    public PlaybackListener playbackListener;

    public VoicePlayer(Context context) {
        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        player = exoPlayer;
        exoPlayer.addListener(this);
        controlDispatcher = new DefaultControlDispatcher();
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
        handler = new Handler(Looper.getMainLooper());
        updateProgressAction = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };
        window = new Timeline.Window();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * The row the player belongs to, -1 when none (or when that row was deleted).
     */
    public int getPosition() {
        return deleted ? -1 : position;
    }

    /**
     * Pauses the voice that is playing and shows its row as paused.
     */
    public void onPause() {
        if (exoPlayer.getPlayWhenReady()) {
            controlDispatcher.dispatchSetPlayWhenReady(exoPlayer, false);
            if (getPosition() != -1 && playbackListener != null) {
                playbackListener.onPlayStateChanged(position, false, false);
            }
        }
        handler.removeCallbacks(updateProgressAction);
    }

    final void updateProgress() {
        handler.removeCallbacks(updateProgressAction);
        if (getPosition() == -1) {
            return;
        }
        long duration = exoPlayer.getDuration();
        long current = exoPlayer.getCurrentPosition();
        if (playbackListener != null) {
            if (duration != C.TIME_UNSET) {
                playbackListener.onDurationChanged(position, duration);
                playbackListener.onEndTimeChanged(position, Util.getStringForTime(formatBuilder, formatter, duration));
            }
            playbackListener.onPositionChanged(position, current);
            playbackListener.onBufferedPositionChanged(position, exoPlayer.getBufferedPosition());
            playbackListener.onStartTimeChanged(position, Util.getStringForTime(formatBuilder, formatter, current));
        }
        int state = exoPlayer.getPlaybackState();
        if (exoPlayer.getPlayWhenReady() && state == Player.STATE_READY) {
            // Next update just after the next full second of the voice.
            long delayMs = 1000 - (current % 1000);
            if (delayMs < 200) {
                delayMs += 1000;
            }
            handler.postDelayed(updateProgressAction, delayMs);
        } else if (state == Player.STATE_BUFFERING) {
            handler.postDelayed(updateProgressAction, 1000);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady) {
            deleted = false;
        }
        updateProgress();
        if (playbackState == Player.STATE_ENDED && !playCompleted) {
            playCompleted = true;
            if (getPosition() != -1 && playbackListener != null) {
                playbackListener.onPlayStateChanged(position, false, true);
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        updateProgress();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The voice could not be played: the row goes back to its start and the next tap
        // prepares it again.
        currentUri = null;
        if (getPosition() != -1 && playbackListener != null) {
            playbackListener.onPlayStateChanged(position, false, true);
        }
    }
}
