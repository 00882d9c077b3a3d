/*
 * Wraps one AdBodyParam as a stats event. It opts out of immediate reporting, turns the body into
 * a one-element JSON array with Gson, and logs the outcome by event name.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.syvitia.android.ad.mode.AdBodyParam;
import com.syvitia.android.ad.statistics.ADBaseEvent;

/**
 * One ad event (request, fill, show, click, paid, errors...) for the stats server; it goes in the
 * next batch.
 */
public class TagAdEvent extends ADBaseEvent {

    private static final String TAG = "TagAdEvent";
    private AdBodyParam adBodyParam;

    public void setAdBodyParam(AdBodyParam adBodyParam) {
        this.adBodyParam = adBodyParam;
    }

    @Override
    protected boolean isReportImmediately(Context context) {
        // Always false, so the event waits for the next batch.
        return false;
    }

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        // A missing body gives an empty array, not a null one.
        if (adBodyParam != null) {
            // Gson uses the field names as the JSON keys.
            body.add(new Gson().toJsonTree(adBodyParam));
        }
        return body;
    }

    @Override
    protected void success(Context context) {
        Log.d(TAG, "report success: " + (adBodyParam == null ? null : adBodyParam.event));
    }

    @Override
    public void failed(Context context, String msg) {
        Log.e(TAG, "report failed: " + (adBodyParam == null ? null : adBodyParam.event) + " " + msg);
    }
}
