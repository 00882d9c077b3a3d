/*
 * Builds a splash ad over a host activity in code. initAdSelfSplash fills a media frame with a
 * video or an image, and adds an optional logo strip and a skip label. It attaches the view to
 * layout_reward or the content root, reports the show and starts a countdown. The lifecycle
 * listener plays and pauses the video with the host. close tears down the timer, the player and
 * the view, tells the listener, and finishes the host when it is an AdActivity.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.MediaPlay;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SplashTheme;

/**
 * A full-screen own splash ad over the activity: its video (or image), the app logo of the
 * splash theme, and a skip button that counts the seconds down; it closes itself at zero.
 */
public class AdSelfSplashView extends BaseView {

    /**
     * Seconds used when the ad item gives no positive duration.
     */
    private static final int DEFAULT_DURATION = 5;

    private Activity activity;
    private ViewGroup parent;
    private CountDownTimer countDownTimer;
    private SimpleExoPlayer mSimpleExoPlayer;
    private TextView tvSkip;

    public AdSelfSplashView(Activity activity, GetAdListItem adListItem, IGoogleAdmob iGoogleAdmob) {
        super(activity, adListItem, iGoogleAdmob);
    }

    /**
     * BaseView's constructor calls this before this class's fields are set. The listener reads
     * mSimpleExoPlayer and countDownTimer only when called, so by then it sees their current
     * values.
     */
    @Override
    public LifeListener getLifeListener() {
        return new LifeListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onStart() {
                // onStart and onStop resume and pause the video with the host, so it does not play
                // in the background.
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.setPlayWhenReady(true);
                }
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onStop() {
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.setPlayWhenReady(false);
                }
            }

            @Override
            public void onDestroy() {
                // Stops the timer and releases the player when the host is destroyed without
                // close, so the countdown cannot call close later on a gone view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.release();
                    mSimpleExoPlayer = null;
                }
            }
        };
    }

    public void initAdSelfSplash(int unitid, Activity activity) {
        this.unitid = unitid;
        this.activity = activity;
        // Without an ad item nothing is built or shown, and the timer never starts.
        if (adListItem == null) {
            return;
        }
        parent = activity.findViewById(R.id.layout_reward);
        // A host without layout_reward falls back to the window's content root.
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        SplashTheme theme = adListItem.getSplashTheme();
        setBackgroundColor(theme != null ? theme.getBackgroundColor() : Color.BLACK);

        FrameLayout media = new FrameLayout(getContext());
        LayoutParams mediaLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView logo = null;
        // A logo id of 0 counts as no logo. With a logo, the media frame keeps a 96dp bottom
        // margin and the logo fills that strip, so the ad and the logo do not overlap.
        if (theme != null && theme.getLogoResId() != 0) {
            logo = new ImageView(getContext());
            logo.setImageResource(theme.getLogoResId());
            int logoHeight = dp(96);
            mediaLp.bottomMargin = logoHeight;
            LayoutParams logoLp = new LayoutParams(LayoutParams.MATCH_PARENT, logoHeight, Gravity.BOTTOM);
            logo.setLayoutParams(logoLp);
            logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        addView(media, mediaLp);
        if (logo != null) {
            addView(logo);
        }
        // mainView points at the media frame only, not at the whole view with logo and skip label.
        mainView = media;

        String domain = Contrl.getAdDomain(getContext());
        String videoUrl = adListItem.getVideoUrl();
        if (!TextUtils.isEmpty(videoUrl)) {
            PlayerView playerView = new PlayerView(getContext());
            playerView.setUseController(false);
            media.addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A path starting with http is used as it is; any other path is joined to the ad
            // domain, so /v/a.m3u8 becomes domain plus /v/a.m3u8.
            String url = videoUrl.startsWith("http") ? videoUrl : domain + videoUrl;
            mSimpleExoPlayer = MediaPlay.playM3u8(getContext(), playerView, Uri.parse(url), null);
            // Mute follows the app-wide AdUtils setting, checked once at start.
            if (AdUtils.getInstance().isMute()) {
                mSimpleExoPlayer.setVolume(0);
            }
        } else {
            String imageUrl = adListItem.getImageUrl();
            // An empty image url falls back to the banner item's url. With neither, the media
            // frame stays empty, but the countdown still runs.
            if (TextUtils.isEmpty(imageUrl) && adListItem.getBannerItem() != null) {
                imageUrl = adListItem.getBannerItem().getUrl();
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                media.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                Glide.with(getContext()).load(imageUrl.startsWith("http") ? imageUrl : domain + imageUrl).into(imageView);
            }
        }
        // Any tap on the media, video or image, counts as an ad click.
        media.setOnClickListener(v -> clickAd());

        tvSkip = new TextView(getContext());
        tvSkip.setTextColor(Color.WHITE);
        // Half-transparent black behind the skip text, so it stays readable over any media.
        tvSkip.setBackgroundColor(0x80000000);
        tvSkip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvSkip.setPadding(dp(12), dp(6), dp(12), dp(6));
        LayoutParams skipLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipLp.topMargin = dp(24);
        skipLp.rightMargin = dp(16);
        addView(tvSkip, skipLp);
        tvSkip.setOnClickListener(v -> close());

        // The view is attached and its container made visible before reportShowEvent, so the show
        // is reported only once the ad is in the layout.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setVisibility(View.VISIBLE);
        reportShowEvent();

        int duration = adListItem.getDuration() > 0 ? adListItem.getDuration() : DEFAULT_DURATION;
        tvSkip.setText(getResources().getString(R.string.ad_splash_skip, duration));
        // Example with duration 5: onTick fires about each second and rounds the remaining millis
        // up, so 4200 ms shows 5 and 3100 ms shows 4. onFinish then closes the ad.
        countDownTimer = new CountDownTimer(duration * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSkip.setText(getResources().getString(R.string.ad_splash_skip, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                close();
            }
        };
        countDownTimer.start();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void close() {
        // isClose makes close run only once, since the skip tap, the timer and a back press can
        // all reach it.
        if (isClose) {
            return;
        }
        isClose = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The player is released here and also in onDestroy; setting it to null keeps the later
        // path from releasing it twice.
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.release();
            mSimpleExoPlayer = null;
        }
        if (parent != null) {
            parent.removeView(this);
        }
        // Type 3 is the native kind, which the listener also uses for splash ads.
        if (iGoogleAdmob != null) {
            iGoogleAdmob.close(3, unitid);
        }
        closeAdReport();
        // Only an AdActivity host is finished; a splash laid over an app's own activity just
        // removes itself.
        if (activity instanceof AdActivity) {
            activity.finish();
        }
    }
}
