/*
 * Reports a function switch as a one-element JSON array carrying the event name, a millisecond
 * timestamp and the caller's type and count integers, written unchanged. Failed sends are not
 * stored, and isReportImmediately always returns true.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.BaseEvent;

public class FunctionEvent extends BaseEvent {
    private final String event = "functionSwitch";

    private int type = 0;

    private int count = 0;

    public FunctionEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    /**
     * The body is built fresh on each call, so the timestamp is the moment the body was requested.
     */
    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("type", type);
            obj.addProperty("count", count);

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
