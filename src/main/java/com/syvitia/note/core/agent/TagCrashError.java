/*
 * Reports crashes and errors as clientException events carrying a stack trace and a type of crash
 * or error. reportCrash sends the saved log file's text, and reportError sends a given trace,
 * capped by a counter in ConfigMng unless nolimit is set. isReportImmediately passes errors at
 * once and crash reports at most once per clock-hour bucket, clearing the error counter when a
 * crash passes. A crash's log file is deleted after either outcome, and a failed send stores the
 * body as a ReportEventInfo with state 0.
 */
package com.syvitia.note.core.agent;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.util.LogCleaner;
import com.syvitia.util.Logger;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.libs.event.EventManager;
import com.syvitia.libs.event.BaseEvent;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.ReportEventInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

/**
 * 崩溃信息上报事件
 */
public class TagCrashError extends BaseEvent {
    public final String event = "clientException";

    private String bodyStr;

    public String type = "crash";      //type 上报信息类别: ("crash / error")

    public String stackTrace;

    public long timestamp;

    public static void reportCrash(Context context) {
        TagCrashError report = new TagCrashError();
        report.type = "crash";
        report.stackTrace = FileUtils.readTextFile(FileUtils.getLogFilePath(context));
        // Nothing is sent when the log text is empty or null.
        if (!TextUtils.isEmpty(report.stackTrace)) {
            EventManager.getInstance().onEvent(report);
        }
    }

    /**
     * 上报一个错误信息
     *
     * @param stackTrace 错误信息
     */
    public static void reportError(String stackTrace) {
        reportError(stackTrace, false);
    }

    /**
     * 上报一个错误信息
     *
     * @param stackTrace 错误信息
     * @param nolimit    是否无限制上报
     */
    public static void reportError(String stackTrace, boolean nolimit) {
        //错误上报次数限制
        if (!nolimit) {
            // The count persists in ConfigMng: the 15th capped call saves 15 and sends, and the
            // 16th computes 16, exceeds 15 and returns without saving, as does every later call
            // until a crash report removes the key. With nolimit the counter is neither read nor
            // raised.
            int errorSubmitTime = ConfigMng.getInstance().loadIntKey("error_today_submit", 0);
            ++errorSubmitTime;
            if (errorSubmitTime > 15) {
                return;
            }
            ConfigMng.getInstance().saveIntKey("error_today_submit", errorSubmitTime);
            ConfigMng.getInstance().commitSync();
        }

        TagCrashError report = new TagCrashError();
        report.stackTrace = stackTrace;
        report.type = "error";
        Logger.info("TagCrashError:" + stackTrace);
        if (!TextUtils.isEmpty(report.stackTrace)) {
            EventManager.getInstance().onEvent(report);
        }
    }

    @Override
    public JsonArray getBody(Context context) {
        JsonArray array = new JsonArray();
        try {
            JsonObject obj = new JsonObject();

            obj.addProperty("event", event);
            obj.addProperty("type", type);
            obj.addProperty("stackTrace", stackTrace);
            obj.addProperty("timestamp", System.currentTimeMillis());

            array.add(obj);

            bodyStr = GsonUtil.getInstance().toJson(array);
        } catch (Exception e) {
        }
        return array;
    }

    @Override
    public boolean isReportImmediately(Context context) {
        if (type.equals("error")) {
            return true;
        } else {
            //间隔一小时
            long timeout = ConfigMng.getInstance().loadLongKey("crash_upload", 0);
            // The stored value is hours since the epoch (millis divided by 3,600,000), so buckets
            // follow clock hours: crashes at 7,199,999 ms and 7,200,000 ms fall in buckets 1 and 2
            // and both go out, while a second crash in the same bucket is held back.
            if (timeout != 0 && timeout == System.currentTimeMillis() / (1000 * 60 * 60)) {
                Logger.warn("Error: reportCrash, isReportImmediately == false");
                return false;
            }
            ConfigMng.getInstance().saveLongKey("crash_upload", System.currentTimeMillis() / (1000 * 60 * 60));
            //清空错误上报次数
            ConfigMng.getInstance().removeKey("error_today_submit");
            ConfigMng.getInstance().commitSync();
            Logger.warn("Error: reportCrash, isReportImmediately == true");
            return true;
        }
    }

    @Override
    public void success(Context context) {
        //上报成功，删除该文件
        Logger.warn("Error: reportCrash====success");
        if (type.equals("crash")) {
            LogCleaner.deleteFile(FileUtils.getLogFilePath(context));
        }
    }

    @Override
    public void failed(Context context, String error) {
        // The crash log is deleted before the body is stored, so afterwards the stack trace
        // survives only in the stored record.
        if (type.equals("crash")) {
            LogCleaner.deleteFile(FileUtils.getLogFilePath(context));
        }
        Logger.warn("Error: reportCrash====failed");
        try {
            ReportEventInfo info = new ReportEventInfo();
            info.setEventContent(bodyStr);
            info.setReportState(0);

            NoteCore.getInstance().getReportEventModule().insertReportEventInfo(info);
        } catch (Exception e) {
        }
    }
}
