/*
 * Sends ad-statistics payloads as JSON POST requests through one lazily built, shared OkHttp
 * client. Both sendPostRequest overloads first check the network type and fail the callback at
 * once when it is 0. Otherwise they enqueue an asynchronous call, so the result arrives on the
 * supplied Callback. An executor registered with setHttpExecutorService is used only if it is set
 * before the first getHttpClient call, because the client is built once and then reused.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.syvitia.libs.common.config.DebugConfig;
import com.syvitia.util.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ADOkHttpUtility {

    private static final String TAG = "ADOkHttpUtility";

    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient _OkHttpClient = null;

    private static ExecutorService _HttpExecutorService = null;

    /**
     * Has no effect on a client that already exists, so call it before any request is sent.
     */
    public static void setHttpExecutorService(ExecutorService sExService) {
        _HttpExecutorService = sExService;
    }

    public static void sendPostRequest(Context mContext, JsonArray mBody, String mRequestUrl, Callback callback) {
        // 判断网络状态
        if (NetworkUtil.getNetworkType(mContext) == 0) {
            // The Call argument is null on this path, so callbacks must not dereference it.
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
        String body;
        try {
            // If building the body throws, the error is logged and the method returns without
            // invoking the callback.
            body = new ADEventHttpBuild(mContext).getBody(mBody);
        } catch (Exception e) {
            Log.e(TAG, "sendPostRequest Exception e : " + e.getMessage());
            return;
        }
        if (DebugConfig.isDebug) {
            Log.e(TAG, "send body: " + body);
        }
        Request request = new Request.Builder()
                .url(mRequestUrl)
                .method("POST", RequestBody.create(MEDIA_TYPE_MARKDOWN, body))
                .build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    public static void sendPostRequest(Context mContext, JSONObject mJsonObject, String mRequestUrl, Callback callback) {
        // 判断网络状态
        if (NetworkUtil.getNetworkType(mContext) == 0) {
            callback.onFailure(null, new IOException("NetWorkError"));
            return;
        }
        Request request = new Request.Builder()
                .url(mRequestUrl)
                .method("POST", RequestBody.create(MEDIA_TYPE_MARKDOWN, mJsonObject.toString()))
                .build();


        getHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Builds the client at most once under a class lock; the second null check stops two threads
     * that both passed the first check from each building a client. A registered executor replaces
     * the default dispatcher, and connect attempts time out after 5 seconds.
     */
    public static OkHttpClient getHttpClient() {
        if (_OkHttpClient == null) {
            synchronized (ADOkHttpUtility.class) {
                if (_OkHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.dispatcher(new Dispatcher());
                    builder.connectTimeout(5, TimeUnit.SECONDS);
                    if (_HttpExecutorService != null) {
                        builder.dispatcher(new Dispatcher(_HttpExecutorService));
                    }
                    _OkHttpClient = builder.build();
                }
            }
        }
        return _OkHttpClient;
    }
}
