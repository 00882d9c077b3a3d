/*
 * Receives OkHttp logging-interceptor lines one at a time and echoes them to the platform log
 * outside release builds. It captures the text of each POST to the API base URL, from its "-->
 * POST" line to "<-- END HTTP" or "<-- HTTP FAILED". The finished text is stored in the static
 * logMap under that URL for getLog.
 */
package com.syvitia.note.core.httprequest.model;

import android.text.TextUtils;

import com.syvitia.util.AppConfig;
import com.syvitia.app.common.ServerConfig;

import java.util.HashMap;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

public class RestLogger implements HttpLoggingInterceptor.Logger {

    private String currLogUrl;
    private StringBuilder currLog;

    public static HashMap<String, StringBuilder> logMap = new HashMap<String, StringBuilder>();

    public static String getLog(String url) {
        // Callers pass the path after ServerConfig.apiBaseUrl; an unknown or unfinished request
        // yields an empty string.
        StringBuilder log = logMap.get(ServerConfig.apiBaseUrl + url);
        if (log != null) {
            return log.toString();
        }
        return "";
    }

    @Override
    public void log(String message) {
        if (!AppConfig.isRelease) {
            Platform.get().log(Platform.INFO, message, null);
        }

        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }

            // Only POST lines start a capture, and the start line itself is appended by the block
            // below because currLog is now set.
            if (message.startsWith("--> POST")) {
                String[] logData = message.split(" ");
                for (String item : logData) {
                    if (item.startsWith(ServerConfig.apiBaseUrl)) {
                        //记录为当前请求ID
                        currLogUrl = item;
                        currLog = new StringBuilder();
                        break;
                    }
                }
            }
            if (message.startsWith("<-- END HTTP") || message.startsWith("<-- HTTP FAILED")) {
                //清除ID和记录
                if (currLogUrl != null && currLog != null) {
                    synchronized (currLog) {
                        currLog.append(message);
                        logMap.put(currLogUrl, currLog);
                    }
                }
                // Clearing here keeps the end line from being appended a second time below; a
                // later request to the same URL replaces the stored entry.
                currLogUrl = null;
                currLog = null;
            }


            if (currLog != null) {
                synchronized (currLog) {
                    //添加数据
                    currLog.append(message);
                    currLog.append("\n");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
