/*
 * Reports an app launch and, unlike the ad and sync events, keeps a copy when the send fails.
 * getBody serializes the array it builds into bodyStr, and failed stores that string as a
 * ReportEventInfo with report state 0 through the report event module.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.libs.event.BaseEvent;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.utils.GsonUtil;

public class LaunchEvent extends BaseEvent {
    private final String event = "launch";
    private static final String KEY_HAS_LAUNCH_FAIL = "key_has_launch_fail";

    /**
     * Set only by getBody; if failed runs before it, a null content is stored.
     */
    private String bodyStr;

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
            obj.addProperty("timestamp", System.currentTimeMillis());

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
        try {
            ReportEventInfo info = new ReportEventInfo();
            info.setEventContent(bodyStr);
            info.setReportState(0);

            // Any exception here, including one from a null module, is swallowed, so the launch
            // record is lost without notice.
            NoteCore.getInstance().getReportEventModule().insertReportEventInfo(info);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }
}
