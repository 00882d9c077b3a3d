/*
 * A self-hosted native ad view. showSelfNativeAd inflates a layout into the parent layout set
 * beforehand and fills the title, content, button text and icon from the ad list item. For any
 * size other than small, it also shows the first media item as either an image or an ExoPlayer
 * video. Video playback follows visibility: the scroll listener and the lifecycle listener each
 * check the global visible rect and call setPlayPause, which always pauses after onStop. close
 * hides the view, releases the player, reports the close and unregisters both listeners; it runs
 * when the view loses its parent or no player exists for a video ad.
 */
package com.syvitia.android.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.syvitia.imageshow.transform.GlideRoundTransform;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.syvitia.android.ad.view.show.ShowAdViewNative;

import java.util.List;

public class AdSelfNative extends BaseView {
    /**
     * Only its comparison with ShowAdViewNative.TYPE_SMALL matters; any other value selects the
     * medium template, with media and video.
     */
    private int adSize = 1;
    private NativeTemplateStyle nativeTemplateStyle;
    /**
     * Must be set before showSelfNativeAd, because showSelfNativeContent clears and inflates into
     * it without a null check; close also reads its context to unregister the lifecycle listener.
     */
    private ViewGroup parentLayout;
    private int colorPrimaryId;
    private int textColorPrimaryId;

    /**
     * Shows image media, and shows the video thumbnail once playback ends.
     */
    private ImageView avImg;
    /**
     * A new player is created for each video ad shown; the old one is released first, and close
     * releases the current one.
     */
    private SimpleExoPlayer mSimpleExoPlayer;
    private PlayerView simpleExoPlayerView;

    /**
     * Full thumbnail URL (ad domain plus path), loaded into avImg when the video ends.
     */
    private String thumb;

    /**
     * Media type of the first media item: 0 stops rendering, 2 means video, and any other value is
     * shown as an image; setPlayPause acts only for 2.
     */
    private int type;

    public AdSelfNative(Context context, GetAdListItem adListItem, IGoogleAdmob googleAdmob) {
        super(context, adListItem, googleAdmob);
    }

    public AdSelfNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static String TAG = "AdSelfNative";


    Player.EventListener videoRendererEventListener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            // Passes the manifest of the only window when there is exactly one window, otherwise
            // null; the overload it calls does nothing.
            onTimelineChanged(timeline, timeline.getWindowCount() == 1 ? timeline.getWindow(0, new Timeline.Window()).manifest : null, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    Log.i(TAG, "ExoPlayer idle!");
                    break;

                case Player.STATE_BUFFERING:
                    Log.i(TAG, "Playback buffering!");
                    break;

                case Player.STATE_READY:
                    break;

                case Player.STATE_ENDED:
                    Log.i(TAG, "Playback ended!");
                    // Removing the scroll listener stops later scrolls from calling
                    // setPlayPause(true) and restarting the finished video.
                    getViewTreeObserver().removeOnScrollChangedListener(listener);
                    // With an empty thumb the handler returns here, so the player view stays
                    // visible on its last frame.
                    if (TextUtils.isEmpty(thumb)) {
                        return;
                    }
                    if (avImg != null) {
                        avImg.setVisibility(VISIBLE);
                        Glide.with(getContext()).load(thumb).into(avImg);
                    }
                    if (simpleExoPlayerView == null) {
                        return;
                    }
                    simpleExoPlayerView.setVisibility(GONE);

                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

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
        public void onIsPlayingChanged(boolean isPlaying) {

        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

        }

    };

    /**
     * Set by lifecycle onStop and cleared by onStart; while it is true, setPlayPause always
     * pauses, even if the view is on screen.
     */
    private boolean isOnStop = false;

    @Override
    public LifeListener getLifeListener() {
        // A new listener object is returned on each call, so each caller gets a separate instance.
        return new LifeListener() {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                Log.d(TAG, "onCreate");
            }

            @Override
            public void onStart() {
                isOnStop = false;
                Log.d(TAG, "onStart");
                Rect rect = new Rect();
                // getGlobalVisibleRect is true when any part of the view is on screen, so a partly
                // visible video resumes when the activity starts.
                boolean b = getGlobalVisibleRect(rect);
                if (b) {
                    setPlayPause(true);
                } else {
                    setPlayPause(false);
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
                isOnStop = true;
                Log.d(TAG, "onStop");
                setPlayPause(false);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy");
            }
        };
    }

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }

    public int getColorPrimaryId() {
        return colorPrimaryId;
    }

    public void setColorPrimaryId(int colorPrimaryId) {
        this.colorPrimaryId = colorPrimaryId;
    }

    public void setTextColorPrimaryId(int textColorPrimaryId) {
        this.textColorPrimaryId = textColorPrimaryId;
    }

    public void setNativeTemplateStyle(NativeTemplateStyle nativeTemplateStyle) {
        this.nativeTemplateStyle = nativeTemplateStyle;
    }

    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void showSelfNativeAd(int unitid) {
        // Uses the default self layout with square icon corners (radius 0).
        showSelfNativeAd(unitid, R.layout.view_native_self, 0);
    }

    public void showSelfNativeAd(int unitid, int showLayout, int roundCorner) {
        // unitid is stored even when adListItem is null, in which case nothing is shown.
        this.unitid = unitid;
        if (adListItem != null) {
            // A layout id of 0 means the default view_native_self layout.
            if (showLayout == 0) {
                showSelfNativeContent(R.layout.view_native_self, adSize, roundCorner);
            } else {
                showSelfNativeContent(showLayout, adSize, roundCorner);
            }
        }
    }

    private void showSelfNativeContent(int layoutId, int adSize, int roundCorner) {
        // Clearing first keeps only one inflated copy; with a non-null root, inflate attaches the
        // layout and returns parentLayout itself, so tempParent is the parent.
        parentLayout.removeAllViews();
        View tempParent = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, parentLayout);
        List<GetAdListItemImageItem> media_list = adListItem.getMedia_list();
        // -1 marks a null list and is only used in the log line.
        int size = -1;
        if (media_list != null) {
            size = media_list.size();
        }
        Log.i(TAG, "showSelfNativeContent  this = " + this + size);

        // Returning here leaves the inflated layout as it is and skips reportShowEvent, so no show
        // is reported for an ad without media.
        if (media_list == null || media_list.isEmpty()) {
            return;
        }
        GetAdListItemImageItem getAdListItemImageItem = media_list.get(0);

        type = getAdListItemImageItem.getType();
        if (type == 0) {
            // Type 0 likewise leaves the views unfilled and unreported.
            return;
        }
        // Only one of the two templates in the layout is made visible, and mainView points to it
        // for all lookups below.
        if (adSize == ShowAdViewNative.TYPE_SMALL) {
            tempParent.findViewById(R.id.self_template_small).setVisibility(VISIBLE);
            tempParent.findViewById(R.id.self_template_medium).setVisibility(GONE);
            mainView = tempParent.findViewById(R.id.self_template_small);
        } else {
            tempParent.findViewById(R.id.self_template_small).setVisibility(GONE);
            tempParent.findViewById(R.id.self_template_medium).setVisibility(VISIBLE);
            mainView = tempParent.findViewById(R.id.self_template_medium);
        }

        TextView primary = mainView.findViewById(R.id.primary);
        TextView secondary = mainView.findViewById(R.id.secondary);
        ImageView imageView = mainView.findViewById(R.id.icon);
        Button cta = mainView.findViewById(R.id.cta);

        primary.setText(adListItem.getTitle());
        // An empty content string hides the secondary line instead of leaving an empty gap.
        if (TextUtils.isEmpty(adListItem.getContent())) {
            secondary.setVisibility(GONE);
        } else {
            secondary.setText(adListItem.getContent());
            secondary.setVisibility(VISIBLE);
        }

        cta.setText(adListItem.getButton_content());

        // The icon URL is the ad domain plus the relative icon path, drawn with corners rounded by
        // roundCorner.
        Glide.with(getContext()).load(Contrl.getAdDomain(getContext()) + adListItem.getIcon()).apply(new RequestOptions().transform(new GlideRoundTransform(getContext(), roundCorner))).into(imageView);

        if (adSize == ShowAdViewNative.TYPE_SMALL) {
            // The small template has no media area, so only its click target is wired; note its id
            // is ctaParent, while the medium template uses cta_parent.
            LinearLayout ctaParent = mainView.findViewById(R.id.ctaParent);
            ctaParent.setOnClickListener(v -> clickAd());
        } else {
            FrameLayout mediaView = mainView.findViewById(R.id.media_view);
            LinearLayout ctaParent = mainView.findViewById(R.id.cta_parent);

            ctaParent.setOnClickListener(v -> clickAd());
            simpleExoPlayerView = mainView.findViewById(R.id.player_view);
            avImg = mediaView.findViewById(R.id.av_img);
            // For video, the player view replaces the image, and the thumbnail URL is kept for
            // when playback ends.
            if (type == 2) {
                String content = getAdListItemImageItem.getUrl();
                simpleExoPlayerView.setVisibility(VISIBLE);
                avImg.setVisibility(GONE);
                thumb = Contrl.getAdDomain(getContext()) + getAdListItemImageItem.getThumb();

                Uri mp4VideoUri = Uri.parse(Contrl.getAdDomain(getContext()) + content);

                if (mSimpleExoPlayer != null) {
                    // Releasing the previous player before replacing it stops a repeated show from
                    // leaving an old player running.
                    mSimpleExoPlayer.release();
                }
                mSimpleExoPlayer = MediaPlay.playM3u8(getContext(), simpleExoPlayerView, mp4VideoUri, videoRendererEventListener);
                Log.i(TAG, "showSelfNativeContent mSimpleExoPlayer = " + mSimpleExoPlayer + " this = " + this);
                // Applies the global mute setting; otherwise the player keeps the volume MediaPlay
                // gave it.
                if (AdUtils.getInstance().isMute()) {
                    mSimpleExoPlayer.setVolume(0f);
                }
            } else {
                avImg.setVisibility(VISIBLE);
                simpleExoPlayerView.setVisibility(GONE);
                Glide.with(getContext()).load(Contrl.getAdDomain(getContext()) + getAdListItemImageItem.getUrl()).into(avImg);
            }
        }

        // Reached only when the first media item has a non-zero type, so the show is reported once
        // per rendered ad.
        reportShowEvent();
    }

    /**
     * Called with the current visibility; it is a no-op for non-video ads. A video ad without a
     * player closes the whole view instead of just pausing.
     */
    private void setPlayPause(boolean play) {
        if (type != 2) {
            return;
        }
        Log.i(TAG, "setPlayPause type = " + type + " mSimpleExoPlayer = " + mSimpleExoPlayer + " this = " + this);
        if (mSimpleExoPlayer == null) {
            close();
            return;
        }
        // After onStop, a play request from a scroll or a late visibility change is turned into a
        // pause.
        if (isOnStop) {
            play = false;
        }
        Log.i(TAG, "setPlayPause play = " + play);
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.setPlayWhenReady(play);
        }
    }

    @Override
    public void close() {
        setVisibility(GONE);
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.release();
        }
        Log.i(TAG, "close mSimpleExoPlayer = " + mSimpleExoPlayer);

        closeAdReport();
        isClose = true;
        if (parentLayout != null && parentLayout.getContext() instanceof Activity) {
            removeLifeListener((Activity) parentLayout.getContext());
        }
        getViewTreeObserver().removeOnScrollChangedListener(listener);
    }

    /**
     * Runs on every scroll in the window's view tree. A view with no parent is treated as removed
     * and closed; otherwise video playback follows whether any part of the view is on screen.
     */
    ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            ViewParent parent = getParent();
            Log.i(TAG, "onDetachedFromWindow this = " + this + "  parent = " + parent);
            if (parent == null) {
                close();
                // Removes the listener right away, so later scrolls do not call close again.
                getViewTreeObserver().removeOnScrollChangedListener(listener);
                return;
            }
            Rect rect = new Rect();
            boolean b = getGlobalVisibleRect(rect);
            if (b) {

                setPlayPause(true);
            } else {
                setPlayPause(false);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added on every attach. It is removed by close, when playback ends, or on
        // detach.
        getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detached views get no scroll events, so the listener is dropped here and added again on
        // the next attach.
        getViewTreeObserver().removeOnScrollChangedListener(listener);
        // A view taken out of its parent closes once, as the scroll check above does.
        post(new Runnable() {
            @Override
            public void run() {
                // This check runs after the detach finishes, so a view re-added to a parent before
                // the posted task runs stays open.
                if (getParent() == null && !isClose) {
                    close();
                }
            }
        });
        super.onDetachedFromWindow();
    }
}
