/*
 * Reports a paper download as one JSON object with the event name, a millisecond timestamp, and
 * the type, id and name given to the constructor. Failed sends are dropped, and
 * isReportImmediately always returns true.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.BaseEvent;

public class PaperDownloadEvent extends BaseEvent {
    private final String event = "download_info";

    private Long id;
    private int type;
    private String name;

    public PaperDownloadEvent(Long id, String name, int type) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("type", type);
            // id is a boxed Long; Gson writes a null id as a JSON null instead of throwing.
            obj.addProperty("id", id);
            obj.addProperty("name", name);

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
