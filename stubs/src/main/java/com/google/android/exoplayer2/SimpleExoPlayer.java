// A stand-in for ExoPlayer 2.11 SimpleExoPlayer, playing through the platform MediaPlayer (which
// reads files, http(s) and HLS): states IDLE, BUFFERING, READY, ENDED, play/pause, volume, the
// video surface, seeking, position/duration of the single window, and the listeners' events on the
// main thread.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady = false;
    private int playbackState = STATE_IDLE;
    private boolean prepared = false;
    private float volume = 1f;
    private Timeline timeline = Timeline.EMPTY;
    private int bufferedPercent;
    private long pendingSeekMs = C.TIME_UNSET;

    private SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setVolume(volume, volume);
        String scheme = mediaSource.getUri().getScheme();
        // Local media is all there at once; streams report their buffering as they load.
        bufferedPercent = scheme == null || "file".equals(scheme) || "content".equals(scheme) ? 100 : 0;
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            setTimeline(mp.getDuration());
            if (pendingSeekMs != C.TIME_UNSET) {
                mp.seekTo((int) pendingSeekMs);
                pendingSeekMs = C.TIME_UNSET;
            }
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
                notifyIsPlaying(true);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            notifyIsPlaying(false);
            setState(STATE_ENDED);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            ExoPlaybackException error = ExoPlaybackException.createForSource("MediaPlayer error " + what + "/" + extra);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            setState(STATE_IDLE);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setState(STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setState(STATE_READY);
            }
            return false;
        });
        try {
            mediaPlayer.setDataSource(context, mediaSource.getUri());
            setState(STATE_BUFFERING);
            for (EventListener listener : listeners) {
                // No matching onLoadingChanged(false) is ever sent in this stub, whereas ExoPlayer
                // sends it once loading stops.
                listener.onLoadingChanged(true);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Like ExoPlayer, errors reach the listeners later on the main thread, after the
            // caller has finished setting up (e.g. setPlayWhenReady right after prepare).
            final ExoPlaybackException error = ExoPlaybackException.createForSource(String.valueOf(e.getMessage()));
            new Handler(Looper.getMainLooper()).post(() -> {
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                setState(STATE_IDLE);
            });
        }
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(audioVolume, audioVolume);
        }
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            notifyIsPlaying(playWhenReady);
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Only window 0 exists. C.TIME_UNSET seeks to the start. Seeking an ended player makes it
     * ready again, playing on when playWhenReady is set.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // The window index is ignored here, whereas ExoPlayer throws IllegalSeekPositionException
        // for an index outside a non-empty timeline.
        long target = positionMs == C.TIME_UNSET ? 0 : Math.max(0, positionMs);
        if (mediaPlayer == null || !prepared) {
            pendingSeekMs = target;
            return;
        }
        // Unlike ExoPlayer, this stub sends neither onPositionDiscontinuity nor onSeekProcessed
        // after a seek.
        mediaPlayer.seekTo((int) target);
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
            if (playWhenReady) {
                mediaPlayer.start();
                notifyIsPlaying(true);
            }
        }
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !prepared) {
            return C.TIME_UNSET;
        }
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer == null || !prepared) {
            return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
        }
        if (playbackState == STATE_ENDED && getDuration() != C.TIME_UNSET) {
            return getDuration();
        }
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return getCurrentPosition();
        }
        return Math.max(getCurrentPosition(), duration * bufferedPercent / 100);
    }

    /** After preparing: one window with the media's duration (ms, negative when unknown). */
    private void setTimeline(final long durationMs) {
        timeline = new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                if (windowIndex != 0) {
                    throw new IndexOutOfBoundsException("window " + windowIndex);
                }
                window.manifest = null;
                window.durationUs = durationMs < 0 ? C.TIME_UNSET : durationMs * 1000;
                return window;
            }
        };
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PREPARED);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releasePlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        timeline = Timeline.EMPTY;
        pendingSeekMs = C.TIME_UNSET;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void notifyIsPlaying(boolean isPlaying) {
        for (EventListener listener : listeners) {
            listener.onIsPlayingChanged(isPlaying);
        }
    }
}
