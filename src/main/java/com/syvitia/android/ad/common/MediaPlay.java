/*
 * Builds a new SimpleExoPlayer on each call, attaches it to the given view and returns it, so the
 * caller owns the player. A path ending in ".m3u8" gets an HLS source. Anything else gets a
 * progressive source that points at the local copy when MediaPreloadUtils has one.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/**
 * Plays an ad video in a PlayerView: an HLS stream (".m3u8") or a progressive file, from the
 * preload cache when MediaPreloadUtils has it. Playback starts as soon as it is ready.
 */
public class MediaPlay {

    public static SimpleExoPlayer playM3u8(Context context, PlayerView playerView, Uri uri, Player.EventListener listener) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        if (listener != null) {
            player.addListener(listener);
        }
        // Plain data source built with a user agent derived from the package name.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
        MediaSource mediaSource;
        // A uri with no path is treated as empty, so it takes the progressive branch.
        String path = uri.getPath() == null ? "" : uri.getPath();
        // Only the path is checked, so a query string does not matter: "a.m3u8?t=1" still counts
        // as HLS.
        if (path.endsWith(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        } else {
            // Looked up by the full uri string, the same key preloadVideo stores under. HLS
            // streams never use the cache.
            File cached = MediaPreloadUtils.getCachedFile(context, uri.toString());
            Uri playUri = cached != null ? Uri.fromFile(cached) : uri;
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(playUri);
        }
        // prepare starts buffering; with playWhenReady true, playback begins once enough is
        // buffered.
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        return player;
    }
}
