/*
 * Shows a self-served rewarded video ad inside a host container and reports its show, click,
 * completion and close. initAdRewarded stores the unit id and container, inflates the layout,
 * fills icon, title, text and button from the ad item and starts the video through MediaPlay when
 * the sub type is 1. When the player first reports ready, showCountdown adds a sound toggle and a
 * per-second timer. When the timer finishes or the video ends, completion is reported once with 1,
 * the close button appears and any item images replace the video with a carousel. Lifecycle start
 * and stop calls resume or pause the player and timer, and close() tears everything down,
 * reporting 0 if completion never happened.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.CountDownTimer;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.youth.banner.Banner;

import java.util.List;

public class AdSelfRewarded extends BaseView{

    private static String TAG = "AdRewarded";

    private ViewGroup parent; //需要显示的容器
    private ProgressBar mProgressBar;

    ImageView img_sound;
    private ImageView icon;
    private TextView primary, secondary;
    private Button cta;

    TextView tv_countdown;
    private ViewGroup bottom_layout;
    Banner viewpager;
    PlayerView player;
    private SimpleExoPlayer mSimpleExoPlayer;
    int duration;
    private CountDownTimer countDownTimer;

    /**
     * Set true only in the timer's finish path and read by the host through the getter below.
     */
    boolean isVadioPalyFinish = false;
    /**
     * Guards the finish path so its body runs only once, even when both the timer and the player's
     * ended state call onFinish. close() reads it to decide whether to send the 0 report.
     */
    boolean isEarnedReward = false;
    /**
     * Set when the countdown is tapped so that a following onStart does not restart playback while
     * the host handles the early close. Only setPlay(true) clears it.
     */
    private boolean isDialogPause = false;
    /**
     * Tracks whether the player is currently silenced. volume keeps the level from before muting
     * so that unmuting can restore it.
     */
    private boolean isMute = false;
    private float volume = 0.0F;

    public AdSelfRewarded(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    public AdSelfRewarded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfRewarded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the view is used. parent must be non-null, because initView touches it
     * even when there is no ad item.
     */
    public void initAdRewarded(int unitid,ViewGroup parent){
        this.unitid = unitid;
        this.parent = parent;
        initView();
    }

    private void initView(){
        // Without an ad item the container is hidden and no views are looked up, so the view
        // fields and player stay null.
        if (adListItem == null) {
            parent.setVisibility(GONE);
            return;
        }
        inflate(getContext(),R.layout.activity_rewardedad, this);
        mainView = findViewById(R.id.frame_layout);
        // Empties the container first so that this view is its only child.
        parent.removeAllViews();
        parent.addView(this);
        parent.setVisibility(VISIBLE);

        icon = findViewById(R.id.icon);
        tv_countdown = findViewById(R.id.tv_countdown);
        player = findViewById(R.id.player_view);
        mProgressBar = this.findViewById(R.id.progressBar);
        bottom_layout = findViewById(R.id.bottom_layout);
        primary = findViewById(R.id.primary);
        secondary = findViewById(R.id.secondary);
        cta = findViewById(R.id.cta);
        viewpager = findViewById(R.id.viewpager);
        img_sound = findViewById(R.id.img_sound);
        // Has to run after the lookups above, because it writes into those views.
        getSelfAdData();

        // Tapping the countdown before the reward is earned hands the close decision to the host
        // with false instead of closing directly.
        tv_countdown.setOnClickListener(v -> {
            Log.e(TAG,"未看完广告，关闭，弹窗");
            isDialogPause = true;
            iGoogleAdmob.closeRewarded(this,false);
        });

        findViewById(R.id.cta).setOnClickListener(view -> {
            clickAd();
        });
    }

    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }
            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
                // Skips the resume while the early-close prompt is pending, so the video stays
                // paused until setPlay(true) is called explicitly.
                if(!isDialogPause){
                    setPlay(true);
                }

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
                // Pauses the player and cancels the timer whenever the host is stopped.
                setPlay(false);
            }
            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }
        };
    }

    private void getSelfAdData(){
        // Only sub type 1 builds a player. Other types only report the show, so no STATE_READY
        // event ever arrives and no countdown is created.
        if(adListItem.getSub_type() ==1){
            String videoUrl = adListItem.getVideoUrl();
            duration = adListItem.getDuration();

            bottom_layout.setVisibility(VISIBLE);
            player.setVisibility(VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);

            String ad_domain = Contrl.getAdDomain(getContext());
            // Video and icon paths are relative and are prefixed with the ad domain from Contrl.
            Uri uri = Uri.parse( ad_domain + videoUrl);
            Glide.with(getContext()).load(ad_domain +adListItem.getIcon()).into(icon);
            primary.setText(adListItem.getTitle());
            secondary.setText(adListItem.getContent());
            cta.setText(adListItem.getButton_content());

            mSimpleExoPlayer =MediaPlay.playM3u8(getContext(),player,uri,videoRendererEventListener);
            // With the global mute setting on, the current volume is saved before silencing, so
            // the sound toggle can later restore it.
            isMute = AdUtils.getInstance().isMute();
            if(isMute){
                volume =  mSimpleExoPlayer.getVolume();
                mSimpleExoPlayer.setVolume(0);
            }
            findViewById(R.id.frame_layout).setOnClickListener(v -> {
                clickAd();
            });
        }
        reportShowEvent();
    }

    private void showCountdown(){
        // STATE_READY can fire again after buffering. The null check makes the sound toggle and
        // timer set up only on the first ready.
        if(countDownTimer==null){
            img_sound.setVisibility(VISIBLE);
            img_sound.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isMute){
                        isMute = false;
                        mSimpleExoPlayer.setVolume(volume);
                        img_sound.setImageDrawable(getResources().getDrawable(R.drawable.speak));
                    }else {
                        isMute = true;
                        volume = mSimpleExoPlayer.getVolume();
                        mSimpleExoPlayer.setVolume(0);
                        img_sound.setImageDrawable(getResources().getDrawable(R.drawable.muted));
                    }
                }
            });

            // duration is in seconds, so for example 15 becomes a 15000 ms timer that ticks every
            // 1000 ms.
            countDownTimer = new CountDownTimer(duration*1000,1000){

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows elapsed seconds. With duration 15 and 12000 ms left, 12000/1000 = 12
                    // and cur = 3, giving "3s". Integer division floors, so 12999 ms left also
                    // gives 3, and an elapsed value of 0 is not shown.
                    int cur = (int) (duration - (millisUntilFinished/1000));
                    if (cur > 0){
                        String s = String.valueOf(cur);
                        tv_countdown.setText(s + "s");
                    }
                }

                @Override
                public void onFinish(long millisUntilFinished) {
                    if(!isEarnedReward){
                        isEarnedReward = true;
                        // Reports completion with 1 and then switches the screen to its finished
                        // state.
                        ServerApi.excitationEvent(getContext(),adListItem,unitid,ServerApi.SELFSOURCE,null,1);


                        img_sound.setVisibility(GONE);
                        tv_countdown.setVisibility(GONE);
                        isVadioPalyFinish = true;

                        findViewById(R.id.img_close).setVisibility(VISIBLE);
                        // The close button tells the host the ad was closed with true, then tears
                        // down this view.
                        findViewById(R.id.img_close).setOnClickListener(v -> {
                            iGoogleAdmob.closeRewarded(AdSelfRewarded.this,true);
                            close();
                        });


                        List<GetAdListItemImageItem> imageList = adListItem.getImageList();
                        // A null or empty image list leaves the video visible. Otherwise the
                        // player is hidden and an auto-scrolling banner shows the images every
                        // 2000 ms, with any tap on an image counted as an ad click.
                        if(imageList!=null&&imageList.size()>0){
                            player.setVisibility(GONE);
                            viewpager.setVisibility(VISIBLE);

                            viewpager.setBannerStyle(1);
                            //设置图片加载器
                            viewpager.setImageLoader(new GlideImageLoader());
                            //设置图片集合
                            viewpager.setImages(imageList);
                            viewpager.setIndicatorGravity(6);
                            viewpager.setDelayTime(2000);  //轮播间隔
                            viewpager.start();

                            viewpager.setOnBannerListener((position) -> {
                                clickAd();
                            });

                        }
                    }
                }
            };

            countDownTimer.start();
        }
    }


    public void setPlay(boolean isPlay){
        if(mSimpleExoPlayer!=null){
            // Changes playWhenReady only when it differs from the requested state.
            if (mSimpleExoPlayer.getPlayWhenReady()==!isPlay){
                mSimpleExoPlayer.setPlayWhenReady(isPlay);
            }
        }
        // Timer calls apply only after the first STATE_READY has created the timer. A play request
        // also clears the dialog pause flag.
        if(countDownTimer!=null){
            if(isPlay){
                isDialogPause = false;
                countDownTimer.start();
            }else {
                countDownTimer.cancel();
            }
        }
    }

    public boolean isVadioPalyFinish() {
        return isVadioPalyFinish;
    }

    @Override
    public void close() {
        // Detaches and hides first, then releases the player and stops the timer, so no later
        // callback keeps the video running.
        parent.removeView(AdSelfRewarded.this);
        parent.setVisibility(GONE);

        if(mSimpleExoPlayer!=null){
            mSimpleExoPlayer.release();
        }
        closeAdReport();
        if (countDownTimer!=null) {
            countDownTimer.stop();
        }

        // Closing before the finish path ran sends the same event with 0 instead of 1.
        if(!isEarnedReward){
            ServerApi.excitationEvent(getContext(),adListItem,unitid,ServerApi.SELFSOURCE,null,0);
        }

        isClose = true;
    }

    /**
     * Drives the countdown from playback state. Most callbacks only log or do nothing.
     */
    Player.EventListener videoRendererEventListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, @Player.TimelineChangeReason int reason) {
            Log.i(TAG, "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i(TAG, "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");

        }

        // Forwards the two-argument form to the three-argument one, which only logs. The manifest
        // is passed only when the timeline has exactly one window, otherwise null.
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            onTimelineChanged(timeline,
                    timeline.getWindowCount() == 1
                            ? timeline.getWindow(0, new Timeline.Window()).manifest
                            : null,
                    reason);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }


        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {

            switch (state) {
                case Player.STATE_READY:
                    mProgressBar.setVisibility(View.GONE);
                    // Hides the loading spinner and starts the countdown once the video can play.
                    showCountdown();
                    break;

                case Player.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;

                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    // A video shorter than duration seconds still triggers the finish path at its
                    // end. The isEarnedReward guard stops a second run when the timer later
                    // finishes too.
                    if(countDownTimer!=null){
                        countDownTimer.onFinish(0);
                    }

                    // After completion, pauses the player and cancels the timer.
                    setPlay(false);
                    break;
                case Player.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;
            }


        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Do nothing.
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {

        }


        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            // Do nothing.
        }

    };
}
