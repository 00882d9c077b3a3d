/*
 * Reports that an ad was shown, in the same shape as the click event: event name, ad id and
 * millisecond timestamp in a one-element array. Nothing is kept after a failed send, and every
 * instance asks to be reported immediately.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.BaseEvent;

public class AdShowEvent extends BaseEvent {
    private final String event = "adShow";

    private String adId = "";

    public AdShowEvent(String adId) {
        this.adId = adId;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
            // A null ad id from the constructor is written by Gson as a JSON null.
            obj.addProperty("ad_id", adId);
            obj.addProperty("timestamp", System.currentTimeMillis());

            array.add(obj);
        } catch (Exception e) {
        }
        return array;
    }

    @Override
    public void success(Context context) {

    }

    @Override
    public void failed(Context context, String error) {

    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }
}
