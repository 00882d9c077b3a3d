package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;

/**
 * One event for the stats server: its body, whether it must go at once or may wait for the next
 * batch, and what to do once it was sent or failed.
 */
public abstract class ADBaseEvent {

    protected abstract boolean isReportImmediately(Context context);

    protected abstract JsonArray getBody(Context context);

    protected abstract void success(Context context);

    public abstract void failed(Context context, String msg);
}
