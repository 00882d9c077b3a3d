/*
 * Reports a note sync as a one-element JSON array holding only the event name and the millisecond
 * time the body was built. Success and failure are ignored, and every instance is reported
 * immediately.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.BaseEvent;

public class SyncNoteEvent extends BaseEvent {
    private final String event = "syncNote";

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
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
