package com.syvitia.libs.gcs;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.app.common.ServerConfig;

import net.gotev.uploadservice.UploadNotificationConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Uploads a note's image or voice file to the app's server and hands back the URL the server
 * serves it under.
 * <p>
 * Request: {@code POST <GcsConfig.url>file/upload} (GcsConfig.url falls back to
 * ServerConfig.apiBaseUrl), {@code multipart/form-data} with two parts: {@code key} (text, the key
 * the caller passes) and {@code file} (the file's bytes, filename = its name, content type from
 * its extension, else application/octet-stream).
 * Response: HTTP 200 with JSON {@code {"code":0,"msg":..,"data":{"url":"<absolute URL>"}}};
 * any other status, a non-zero code or a missing url is a failure.
 * Uploads run on background threads; the listener is called on them.
 */
public class GcsUploader {

    public interface Listener {
        void uploadStart(String id);

        void onProgress(String id, long uploadedBytes, long totalBytes);

        void uploadFailed(String id, String error);

        void uploadSuccess(String id, String url);
    }

    private static final GcsUploader sInstance = new GcsUploader();

    /** Notification settings the app hands over for uploads. */
    public UploadNotificationConfig notificationConfig;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static GcsUploader getInstance() {
        return sInstance;
    }

    /**
     * Starts uploading the file at localPath. A path that is already an http(s) URL is on a server
     * and is handed back as it is.
     */
    public void upload(final String key, final String localPath, final Listener listener) {
        final String id = UUID.randomUUID().toString();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                listener.uploadStart(id);
                if (localPath != null && (localPath.startsWith("http://") || localPath.startsWith("https://"))) {
                    listener.uploadSuccess(id, localPath);
                    return;
                }
                String error;
                try {
                    String url = send(id, key, localPath, listener);
                    listener.uploadSuccess(id, url);
                    return;
                } catch (IOException | RuntimeException e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                listener.uploadFailed(id, error);
            }
        });
    }

    private String send(final String id, String key, String localPath, final Listener listener) throws IOException {
        final File file = new File(localPath == null ? "" : localPath);
        if (!file.isFile()) {
            throw new IOException("no such file: " + localPath);
        }
        String base = GcsConfig.getInstance().url;
        if (TextUtils.isEmpty(base)) {
            base = ServerConfig.apiBaseUrl;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        final MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long done = 0;
                byte[] buf = new byte[8192];
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        sink.write(buf, 0, n);
                        done += n;
                        listener.onProgress(id, done, total);
                    }
                } finally {
                    in.close();
                }
            }
        };
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", key != null ? key : "")
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(base + "file/upload")
                .post(body)
                .build();
        Response response = mClient.newCall(request).execute();
        try {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JsonElement json = new JsonParser().parse(text);
            if (!json.isJsonObject()) {
                throw new IOException("bad response: " + text);
            }
            JsonObject obj = json.getAsJsonObject();
            if (!obj.has("code") || obj.get("code").getAsInt() != 0) {
                String msg = obj.has("msg") && !obj.get("msg").isJsonNull() ? obj.get("msg").getAsString() : text;
                throw new IOException("upload refused: " + msg);
            }
            JsonElement data = obj.get("data");
            String url = null;
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("url")) {
                url = data.getAsJsonObject().get("url").getAsString();
            }
            if (TextUtils.isEmpty(url)) {
                throw new IOException("no url in response: " + text);
            }
            return url;
        } finally {
            response.close();
        }
    }
}
