/*
 * Wraps a stored JSON array payload as a report event that flags itself for immediate reporting.
 * On success it deletes the stored record for reId. On its first failure it saves the payload back
 * as a record with state 0.
 */
package com.syvitia.note.core.agent;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.libs.event.BaseEvent;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.utils.GsonUtil;

public class TagReReportEvent extends BaseEvent {

    private String body;
    private long reId;
    private boolean isSaveFailed;
    public TagReReportEvent(String body, long reId) {
        this.body = body;
        this.reId = reId;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    public JsonArray getBody(Context context) {
        return GsonUtil.getInstance().fromJson(body, JsonArray.class);
    }

    @Override
    public void success(Context context) {
        // Any exception from the delete is swallowed, so success never throws back into the
        // caller.
        try {
            NoteCore.getInstance().getReportEventModule().deleteReportEventInfo(reId);
        } catch (Exception e) {
        }
    }

    @Override
    public void failed(Context context, String s) {
        // This flag makes repeated failures of the same instance insert the record only once;
        // later calls do nothing.
        if (!isSaveFailed) {
            isSaveFailed = true;
            try {
                ReportEventInfo info = new ReportEventInfo();
                info.setReportId(reId);
                info.setEventContent(body);
                info.setReportState(0);
                NoteCore.getInstance().getReportEventModule().insertReportEventInfo(info);
            } catch (Exception e) {
            }
        }
    }
}
