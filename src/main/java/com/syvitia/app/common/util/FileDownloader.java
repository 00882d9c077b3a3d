package com.syvitia.app.common.util;

import android.content.Context;

import com.syvitia.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into the app's cache ("download" folder, file named by the URL's MD5) on a
 * background thread. On success the callback gets a HashMap from the URL to the downloaded File;
 * on failure the HTTP status (or -1 when no answer came) and the reason text.
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onSuccess(Object result);

        void onFailure(int code, Object result);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Context mContext;
    private final String mUrl;
    private final DownloadCallback mCallback;

    public FileDownloader(Context context, String url, DownloadCallback callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUrl = url;
        mCallback = callback;
    }

    public void startDownload() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        File dir = new File(mContext.getCacheDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, Md5Util.md5(mUrl));
        File part = new File(dir, target.getName() + ".part");
        Response response;
        try {
            response = CLIENT.newCall(new Request.Builder().url(mUrl).build()).execute();
        } catch (IOException | RuntimeException e) {
            mCallback.onFailure(-1, e.toString());
            return;
        }
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                mCallback.onFailure(response.code(), "HTTP " + response.code());
                return;
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.flush();
            } finally {
                out.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                mCallback.onFailure(-1, "can't store " + target);
                return;
            }
        } catch (IOException e) {
            part.delete();
            mCallback.onFailure(-1, e.toString());
            return;
        } finally {
            response.close();
        }
        HashMap<String, File> result = new HashMap<>();
        result.put(mUrl, target);
        mCallback.onSuccess(result);
    }
}
