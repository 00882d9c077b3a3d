/*
 * Plays a self-served interstitial ad, either a video or a still image, inside the layout_reward
 * container of a host activity. initAdInterstitial must be called first: it records the unit and
 * activity, mounts the view and loads the ad data. A countdown starts as soon as an image is set,
 * or when the video first becomes ready, and when it ends a close button appears. The lifecycle
 * listener pauses and resumes the video with the host. close tears everything down, notifies the
 * listener and finishes the activity.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;

public class AdSelfInterstitial extends BaseView {
    private static String TAG = "AdInterstitial";
    private Activity activity;
    private ViewGroup parent;
    private ImageView avImg;
    TextView tv_countdown;

    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer mSimpleExoPlayer;
    private ProgressBar mProgressBar;
    /**
     * Ad length in seconds, read from the item for video ads and used once playback is ready.
     */
    private int duration;
    /**
     * Created once; later showCountdown calls reuse it rather than restarting it.
     */
    private CountDownTimer countDownTimer;

    public AdSelfInterstitial(final Context context, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob){
        super(context,adListItem,iGoogleAdmob);
    }
    public AdSelfInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AdSelfInterstitial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LifeListener getLifeListener() {
        // Only onStart and onStop act: they resume and pause playback, which does nothing for
        // image ads because no player exists.
        return new LifeListener() {
            @Override
            public void onCreate(Bundle bundle) {
                Log.d(TAG, "onCreate");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                setPlayPause(true);
            }

            @Override
            public void onResume() {
                Log.d(TAG, "onResume");
            }

            @Override
            public void onPause() {
                Log.d(TAG, "onPause");
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop");
                setPlayPause(false);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }
        };
    }

    public void initAdInterstitial(int unitId, Activity activity) {
        this.unitid = unitId;
        this.activity = activity;
        // May be null if the activity has no layout_reward view; the ad then loads without being
        // attached anywhere.
        parent = activity.findViewById(R.id.layout_reward);
        initView();
    }

    private void initView() {
        // Without ad data the container is hidden and nothing is inflated, so the view fields stay
        // null.
        if (adListItem==null){
            if (parent != null) {
                parent.setVisibility(View.GONE);
            }
            return;
        }
        inflate(getContext(), R.layout.activity_interstitialad, this);
        mainView = findViewById(R.id.frame_layout);
        if (parent != null) {
            parent.removeAllViews();
            parent.setVisibility(View.VISIBLE);
            parent.addView(this);
        }
        avImg = findViewById(R.id.av_img);
        tv_countdown = findViewById(R.id.tv_countdown);
        simpleExoPlayerView = findViewById(R.id.player_view);
        mProgressBar = findViewById(R.id.progressBar);

        // Must run after the view lookups above, because it uses the player view, progress bar and
        // image view.
        getSelfAdData();

        // Tapping the countdown text closes the ad even before the timer has run out.
        tv_countdown.setOnClickListener(v -> {
            close();
        });
    }

    @Override
    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (parent != null) {
            parent.removeView(this);
            parent.setVisibility(View.GONE);
        }
        if (iGoogleAdmob != null) {
            iGoogleAdmob.close(2,unitid);
        }
        if (mSimpleExoPlayer != null){
            setPlayPause(false);
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
        }
        if (activity != null) {
            activity.finish();
        }
        isClose = true;
        closeAdReport();
    }

    private void getSelfAdData() {
        // A non-empty video URL takes precedence over the image URL. On either branch a path not
        // starting with http gets the ad domain prepended, while a path starting with http is used
        // as given.
        String videoUrl = adListItem.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            duration = adListItem.getDuration();
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            if (!videoUrl.startsWith("http")) {
                videoUrl = Contrl.getAdDomain(getContext()) + videoUrl;
            }
            Uri mp4VideoUri = Uri.parse(videoUrl);
            mProgressBar.setVisibility(View.VISIBLE);
            mSimpleExoPlayer = MediaPlay.playM3u8(getContext(), simpleExoPlayerView, mp4VideoUri,videoRendererEventListener);
            // The global mute setting is read only here, when playback starts.
            if (AdUtils.getInstance().isMute()){
                mSimpleExoPlayer.setVolume(0f);
            }
            // The thumbnail is preloaded so it can replace the video when playback ends.
            MediaPreloadUtils.preloadImage(getContext(), Contrl.getAdDomain(getContext())+adListItem.getThumb());
        } else {
            String imageUrl = adListItem.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                avImg.setVisibility(View.VISIBLE);
                if (!imageUrl.startsWith("http")) {
                    imageUrl = Contrl.getAdDomain(getContext()) + imageUrl;
                }
                Glide.with(getContext()).load(imageUrl).into(avImg);
                // Image ads count down immediately, while video ads wait for the player's ready
                // state.
                showCountdown(adListItem.getDuration());
            }
        }
        findViewById(R.id.frame_layout).setOnClickListener(v -> {
            clickAd();
        });
        // A show is reported for both video and image ads, and also when the item has neither URL.
        reportShowEvent();
    }

    Player.EventListener videoRendererEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        // Pulls the manifest only when the timeline has exactly one window and hands it to the
        // three-argument overload, which does nothing.
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // The source has published or updated a timeline for the use.
            Object manifest = null;
            if (timeline.getWindowCount() == 1) {
                Timeline.Window window = new Timeline.Window();
                manifest = timeline.getWindow(0, window).manifest;
            }
            onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
            // Tracks in the selected MediaSource have changed. For example, one period may have
            // several video tracks, and the selected video track may change based on network
            // conditions or viewport size.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE) {
                Log.i(TAG, "ExoPlayer idle!");
            } else if (playbackState == Player.STATE_BUFFERING) {
                Log.i(TAG, "Playback buffering!");
            } else if (playbackState == Player.STATE_READY) {
                // READY can recur after buffering, but showCountdown creates its timer only once,
                // so the countdown is not restarted.
                mProgressBar.setVisibility(GONE);
                showCountdown(duration);
            }
            else if (playbackState == Player.STATE_ENDED) {
                Log.i(TAG, "Playback ended!");
                // After the video ends it is paused and replaced by the thumbnail, if the item has
                // one; the thumbnail path is always prefixed with the ad domain.
                setPlayPause(false);
                String thumb = adListItem.getThumb();
                if (!TextUtils.isEmpty(thumb)) {
                    avImg.setVisibility(View.VISIBLE);
                    simpleExoPlayerView.setVisibility(GONE);
                    Glide.with(getContext()).load(Contrl.getAdDomain(getContext()) + thumb).into(avImg);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // The player encountered an error.
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }
    };

    private void showCountdown(int duration) {
        if (countDownTimer == null){
            // Seconds are converted to milliseconds, and the timer ticks once per second.
            countDownTimer = new CountDownTimer(duration*1000,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining time is truncated to whole seconds, so 4998 ms shows as 4s.
                    String time = String.valueOf((int)(millisUntilFinished/1000));
                    tv_countdown.setText(time+"s");
                }

                @Override
                public void onFinish() {
                    // Swaps the countdown for a close button that ends the ad through close.
                    tv_countdown.setVisibility(GONE);
                    findViewById(R.id.img_close).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_close).setOnClickListener(v->{close();});
                }
            };
            countDownTimer.start();
        }
    }

    private void setPlayPause(boolean play) {
        // The null check covers image ads and calls made before the player exists.
        if (mSimpleExoPlayer !=null) {
            mSimpleExoPlayer.setPlayWhenReady(play);
        }
    }
}
