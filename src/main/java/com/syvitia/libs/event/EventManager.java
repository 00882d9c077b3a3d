package com.syvitia.libs.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.app.common.ServerConfig;
import com.syvitia.util.ContextUtil;
import com.syvitia.util.Logger;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends app events to the app's server, one after another on a background thread.
 * <p>
 * Request: {@code POST <ServerConfig.apiBaseUrl>event/report}, content type
 * {@code application/json; charset=utf-8}, body = the event's {@link BaseEvent#getBody} array;
 * headers {@code guid} (this install's id, see {@link #getGuid}) and, once bound,
 * {@code user_id}. The server answers HTTP 200 with a JSON object whose {@code code} is 0 when it
 * has stored the events; anything else counts as failed and the event is told so (events keep
 * themselves for a later retry).
 * The app context is the one the core gave {@link ContextUtil}.
 */
public class EventManager {

    private static final String TAG = "EventManager";
    private static final String PREF_NAME = "event_manager";
    private static final String KEY_GUID = "guid";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile EventManager sInstance;
    private static String sGuid;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    private volatile String mUserId;

    public static EventManager getInstance() {
        if (sInstance == null) {
            synchronized (EventManager.class) {
                if (sInstance == null) {
                    sInstance = new EventManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * This install's id: a random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getGuid(Context context) {
        if (sGuid == null) {
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String guid = sp.getString(KEY_GUID, null);
            if (TextUtils.isEmpty(guid)) {
                guid = UUID.randomUUID().toString();
                sp.edit().putString(KEY_GUID, guid).apply();
            }
            sGuid = guid;
        }
        return sGuid;
    }

    /** Ties later events to this user. */
    public void bindUserIdentifier(String userId) {
        mUserId = userId;
    }

    /**
     * Asks the event whether it is sent now (on the caller's thread), then sends it in the
     * background and reports the outcome to the event.
     */
    public void onEvent(final BaseEvent event) {
        if (event == null) {
            return;
        }
        final Context context = ContextUtil.getContext();
        if (context == null) {
            Logger.e(TAG, "no app context yet, event not sent: " + event.getClass().getSimpleName());
            return;
        }
        if (!event.isReportImmediately(context)) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                send(context, event);
            }
        });
    }

    private void send(Context context, BaseEvent event) {
        String error;
        try {
            JsonArray body = event.getBody(context);
            if (body == null) {
                body = new JsonArray();
            }
            Request.Builder builder = new Request.Builder()
                    .url(ServerConfig.apiBaseUrl + "event/report")
                    .header("guid", getGuid(context))
                    .post(RequestBody.create(JSON, body.toString()));
            String userId = mUserId;
            if (!TextUtils.isEmpty(userId)) {
                builder.header("user_id", userId);
            }
            Response response = mClient.newCall(builder.build()).execute();
            try {
                ResponseBody responseBody = response.body();
                String text = responseBody != null ? responseBody.string() : "";
                if (!response.isSuccessful()) {
                    error = "HTTP " + response.code();
                } else {
                    JsonElement json = new JsonParser().parse(text);
                    JsonObject obj = json.isJsonObject() ? json.getAsJsonObject() : null;
                    if (obj != null && obj.has("code") && obj.get("code").getAsInt() == 0) {
                        event.success(context);
                        return;
                    }
                    error = obj != null && obj.has("msg") && !obj.get("msg").isJsonNull()
                            ? obj.get("msg").getAsString() : "bad response: " + text;
                }
            } finally {
                response.close();
            }
        } catch (IOException | RuntimeException e) {
            error = e.toString();
        }
        Logger.e(TAG, "event not sent: " + error);
        event.failed(context, error);
    }
}
