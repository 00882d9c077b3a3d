/*
 * Reports a client behavior click by its id and holds clicks back while no user id is stored. When
 * the app_useruid config value is empty, isReportImmediately adds the event to the static
 * noUserIdReport list and returns false. reportNoIdSubmit later passes every held click to
 * EventManager again and clears the list. A failed send stores the serialized body with report
 * state 0, once per instance.
 */
package com.syvitia.note.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.EventManager;
import com.syvitia.libs.event.BaseEvent;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class TagClick extends BaseEvent {
    private String event_id;

    private final String type = "clientBehavior";

    private boolean isSaveFailed;

    private String bodyStr;

    public TagClick(String event_id) {
        this.event_id = event_id;
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", type);
            obj.addProperty("timestamp", System.currentTimeMillis());
            obj.addProperty("behavior_id", event_id);

            array.add(obj);

            bodyStr = GsonUtil.getInstance().toJson(array);

        } catch (Exception e) {
        }
        return array;
    }

    @Override
    public void success(Context context) {

    }

    @Override
    public void failed(Context context, String error) {

        // Stops a second failure of the same instance from storing a duplicate record.
        if (isSaveFailed) {
            return;
        }

        isSaveFailed = true;

        try {
            ReportEventInfo info = new ReportEventInfo();
            info.setEventContent(bodyStr);
            info.setReportState(0);

            NoteCore.getInstance().getReportEventModule().insertReportEventInfo(info);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isReportImmediately(Context context) {
        String userid = ConfigMng.getInstance().loadStringKey("app_useruid", "");
        boolean isImmediately = !TextUtils.isEmpty(userid);
        if (!isImmediately) {
            noUserIdReport.add(this);
        }
        return isImmediately;
    }

    /**
     * Static, so it collects held clicks from every instance until reportNoIdSubmit empties it.
     */
    public static List<TagClick> noUserIdReport = new ArrayList<>();

    public static void reportNoIdSubmit() {
        for (TagClick click : noUserIdReport) {
            EventManager.getInstance().onEvent(click);
        }
        noUserIdReport.clear();
    }
}
