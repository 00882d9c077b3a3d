/*
 * Supplies one shared OkHttp client whose network interceptor reports download progress for each
 * url. Callers register a listener for a url with addListener before the request and remove it
 * afterwards. While it is registered, each response whose request url string matches exactly gets
 * its body wrapped, so every read reports the running byte count and the declared length. The
 * listener map is concurrent because registration happens on callers' threads and lookups on
 * OkHttp's threads.
 */
package com.syvitia.imageshow.progress;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * The OkHttp client Glide loads network images with. Its interceptor counts the bytes of each
 * response and tells the listener registered for that url.
 */
public class ProgressManager {

    /**
     * Bytes read so far of one url (totalBytes is -1 when the length is unknown); called on the
     * loading thread.
     */
    public interface OnProgressListener {
        void onProgress(String imageUrl, long bytesRead, long totalBytes);
    }

    /**
     * Keyed by the full url string, with one listener per url.
     */
    private static final Map<String, OnProgressListener> sListeners = new ConcurrentHashMap<>();
    private static OkHttpClient sOkHttpClient;

    /**
     * Built lazily once; synchronized so concurrent first calls share a single client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Response response = chain.proceed(request);
                            String url = request.url().toString();
                            // The lookup uses this network request's url string, which must match
                            // the registered key exactly.
                            OnProgressListener listener = sListeners.get(url);
                            // Responses for unregistered urls, or without a body, pass through
                            // unchanged.
                            if (listener == null || response.body() == null) {
                                return response;
                            }
                            // Only the body is replaced; the status and headers stay as they were.
                            return response.newBuilder()
                                    .body(new ProgressResponseBody(url, response.body(), listener))
                                    .build();
                        }
                    })
                    .build();
        }
        return sOkHttpClient;
    }

    public static void addListener(String url, OnProgressListener listener) {
        if (url != null && listener != null) {
            // A null url or listener is ignored; a second listener for the same url replaces the
            // first.
            sListeners.put(url, listener);
        }
    }

    public static void removeListener(String url) {
        if (url != null) {
            sListeners.remove(url);
        }
    }

    /**
     * Wraps a response body so that reading its source reports progress; content type and length
     * come from the wrapped body.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final String mUrl;
        private final ResponseBody mBody;
        private final OnProgressListener mListener;
        private BufferedSource mSource;

        ProgressResponseBody(String url, ResponseBody body, OnProgressListener listener) {
            mUrl = url;
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one byte count.
            if (mSource == null) {
                mSource = Okio.buffer(progressSource(mBody.source()));
            }
            return mSource;
        }

        private Source progressSource(Source source) {
            return new ForwardingSource(source) {
                private long mRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    // The count grows only on data, but the end-of-stream read (-1) still reports,
                    // with the final total.
                    if (n != -1) {
                        mRead += n;
                    }
                    // Reported after every read, even when the count is unchanged; contentLength
                    // is -1 when the server sent no length.
                    mListener.onProgress(mUrl, mRead, contentLength());
                    return n;
                }
            };
        }
    }
}
