/*
 * Queues ad events and posts them to the stats url through ADOkHttpUtility. An event flagged for
 * immediate report goes out as a batch of one. Other events pile up in mPending under its lock,
 * and the first of them arms a main-thread timer. Reaching MAX_BATCH drops the timer and flushes
 * at once. The HTTP callback then tells every event of the sent batch the same outcome.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.IGGAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Sends ad events to the stats server (IGGAds' event url). Events that must go at once are posted
 * alone; the others are kept and posted together when MAX_BATCH are waiting or FLUSH_DELAY after
 * the first of them.
 */
public class ADIGGAgent {

    private static final int MAX_BATCH = 20;
    private static final long FLUSH_DELAY = 10000L;

    private static volatile ADIGGAgent instance;

    private final List<ADBaseEvent> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFlush = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    /**
     * Double-checked lazy singleton: the volatile field stops other threads from seeing a
     * half-built instance.
     */
    public static ADIGGAgent getIGGAgent() {
        if (instance == null) {
            synchronized (ADIGGAgent.class) {
                if (instance == null) {
                    instance = new ADIGGAgent();
                }
            }
        }
        return instance;
    }

    public void onEvent(ADBaseEvent event) {
        Context context = IGGAds.getIGGAds().getContext();
        // Without a context the event is dropped, not queued.
        if (event == null || context == null) {
            return;
        }
        if (event.isReportImmediately(context)) {
            List<ADBaseEvent> one = new ArrayList<>();
            one.add(event);
            send(context, one);
            return;
        }
        boolean full;
        synchronized (mPending) {
            mPending.add(event);
            full = mPending.size() >= MAX_BATCH;
            // Only the first pending event arms the timer, so a flush comes FLUSH_DELAY after the
            // oldest waiting event, not the newest.
            if (mPending.size() == 1) {
                mHandler.postDelayed(mFlush, FLUSH_DELAY);
            }
        }
        // The full check runs outside the lock, because flush takes the lock itself. Example: the
        // 20th event sets full, cancels the timer and sends all 20.
        if (full) {
            mHandler.removeCallbacks(mFlush);
            flush();
        }
    }

    private void flush() {
        Context context = IGGAds.getIGGAds().getContext();
        List<ADBaseEvent> batch;
        synchronized (mPending) {
            if (mPending.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock lets new events queue while this batch is sent.
            // An empty list returns early, such as a timer run that finds nothing left.
            batch = new ArrayList<>(mPending);
            mPending.clear();
        }
        send(context, batch);
    }

    private void send(final Context context, final List<ADBaseEvent> events) {
        String url = IGGAds.getIGGAds().getEventUrl();
        JsonArray body = new JsonArray();
        for (ADBaseEvent event : events) {
            // Each event may give several array elements; they are joined into one flat array.
            body.addAll(event.getBody(context));
        }
        ADOkHttpUtility.sendPostRequest(context, body, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                for (ADBaseEvent event : events) {
                    event.failed(context, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status and message are read before the response is closed. Then every event of
                // the batch gets the same outcome; for example, a 500 reply calls failed with "500
                // " plus the message.
                boolean ok = response.isSuccessful();
                String msg = response.message();
                response.close();
                for (ADBaseEvent event : events) {
                    if (ok) {
                        event.success(context);
                    } else {
                        event.failed(context, response.code() + " " + msg);
                    }
                }
            }
        });
    }
}
