/*
 * Each video url gets its own download thread. It writes to a ".tmp" file and renames it to an
 * MD5-of-url name under cacheDir/ad_media. sLoading holds the urls in flight, so concurrent calls
 * for one url start a single download. isCached and getCachedFile derive the same file name, so a
 * hit needs the exact url string used at preload time. Images go to Glide's disk cache instead.
 */
package com.syvitia.android.ad.common;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.syvitia.android.ad.mode.GetSplashAdList;
import com.syvitia.android.ad.statistics.ADOkHttpUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches ad media ahead of showing: videos are downloaded into the app's cache dir (MediaPlay
 * plays the local copy when there is one), images go into Glide's disk cache.
 */
public class MediaPreloadUtils {

    private static final String DIR_NAME = "ad_media";
    /**
     * Shared across threads; it is only touched while synchronized on itself.
     */
    private static final Set<String> sLoading = new HashSet<>();

    public static void preloadVideo(final Context context, final String url) {
        // Only absolute http(s) urls are downloaded; relative paths are ignored here.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final File target = getCacheFile(appContext, url);
        // An existing file counts as complete, because a partial download only ever lives under
        // the ".tmp" name.
        if (target.exists()) {
            return;
        }
        synchronized (sLoading) {
            // add returns false when the url is already in flight, so a second caller returns
            // here.
            if (!sLoading.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing to a temp name keeps a half-written file from being found by isCached or
                // MediaPlay.
                File tmp = new File(target.getPath() + ".tmp");
                try {
                    Request request = new Request.Builder().url(url).build();
                    Response response = ADOkHttpUtility.getHttpClient().newCall(request).execute();
                    try {
                        // A non-2xx reply or an empty body writes nothing.
                        if (response.isSuccessful() && response.body() != null) {
                            InputStream in = response.body().byteStream();
                            OutputStream out = new FileOutputStream(tmp);
                            try {
                                byte[] buf = new byte[8192];
                                int n;
                                while ((n = in.read(buf)) != -1) {
                                    out.write(buf, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                            // If the rename fails, the temp file is removed and a later call tries
                            // again.
                            if (!tmp.renameTo(target)) {
                                tmp.delete();
                            }
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure deletes the partial temp file.
                    tmp.delete();
                } finally {
                    synchronized (sLoading) {
                        // Removed in finally, so a url whose download failed can be tried again.
                        sLoading.remove(url);
                    }
                }
            }
        }).start();
    }

    public static void preloadImage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // downloadOnly fetches the source into Glide's disk cache without decoding it for a view.
        Glide.with(context.getApplicationContext()).downloadOnly().load(url).preload();
    }

    /**
     * Whether the video at url is in the cache. A url without a host (as the ad items hold it) is
     * looked up under the stored ad domain and the splash list's domain, the two it is preloaded
     * with.
     */
    public static boolean isCached(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        // An absolute url is checked directly.
        if (url.startsWith("http")) {
            return getCacheFile(appContext, url).exists();
        }
        String adDomain = SharedprefApi.getAdDomain(appContext);
        // A relative url is joined to the stored ad domain by plain concatenation, with no slash
        // added. The pair must produce the same string the video was preloaded under, or the
        // lookup misses.
        if (!TextUtils.isEmpty(adDomain) && getCacheFile(appContext, adDomain + url).exists()) {
            return true;
        }
        try {
            // The splash list JSON is parsed on each call; a parse error falls through to false.
            GetSplashAdList splash = new Gson().fromJson(SharedprefApi.getAdSplashList(appContext), GetSplashAdList.class);
            if (splash != null && splash.getData() != null && !TextUtils.isEmpty(splash.getData().getDomain())) {
                // When the splash list has a domain, its result is returned as the answer.
                return getCacheFile(appContext, splash.getData().getDomain() + url).exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The local file of a cached video, or null when it is not cached.
     */
    public static File getCachedFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Same name derivation as preloadVideo. A ".tmp" still being written is not reported.
        File file = getCacheFile(context.getApplicationContext(), url);
        return file.exists() ? file : null;
    }

    private static File getCacheFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // The directory is created on demand, on every lookup if needed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String ext = "";
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        if (dot > slash && url.length() - dot <= 6) {
            ext = url.substring(dot);
        }
        return new File(dir, md5(url) + ext);
    }

    private static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 16 digest bytes become 32 lowercase hex chars.
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the decimal hashCode (possibly negative) is used; it is still
            // stable for a given string.
            return String.valueOf(s.hashCode());
        }
    }
}
