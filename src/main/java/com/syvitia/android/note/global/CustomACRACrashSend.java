/*
 * Builds an ACRA report sender that tags each crash report with the current account and writes it
 * locally instead of uploading it. The factory always reports itself enabled and hands out a new
 * inner sender per call. The sender initialises the core, picks the signed-in account or a guest
 * identity from config, and adds it to the report as an "AccountInfo" JSON object. It then
 * serialises the report, raises a preference flag when the text mentions a RemoteServiceException,
 * logs it, and overwrites the crash log file with it.
 */
package com.syvitia.android.note.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.syvitia.util.Logger;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.config.CoreConfiguration;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONObject;

/**
 * Registered with ACRA as a sender factory, so ACRA calls create() whenever it needs a sender.
 */
public class CustomACRACrashSend implements ReportSenderFactory {

    @NonNull
    @Override
    public ReportSender create(Context context, CoreConfiguration coreConfig) {
        return new CustomReportSender();
    }

    /**
     * Returning true unconditionally keeps this sender active for every ACRA configuration.
     */
    @Override
    public boolean enabled(CoreConfiguration coreConfiguration) {
        return true;
    }

    class CustomReportSender implements ReportSender {

        @Override
        public void send(Context context, CrashReportData report) throws ReportSenderException {
            // The core is initialised first because the report may be sent when the app's core
            // state has not been set up yet. The app-context check below then decides whether
            // account data can be read at all.
            NoteCore.getInstance().init(context);
            AccountInfo accountInfo = null;
            if (NoteCore.getInstance().getAppContext() != null) {
                accountInfo = NoteCore.getInstance().getCurrAccountInfo();
            }

            // With no signed-in account, the else branch falls back to a guest identity so every
            // report still carries an AccountInfo entry.
            if (accountInfo != null) {
                String userAccount = accountInfo.getAccountHelpInfo().getAccountName();
                String userName = accountInfo.getNickName();
                try {

                    JSONObject jsonAccountInfo = new JSONObject();
                    jsonAccountInfo.put("Account", userAccount);
                    jsonAccountInfo.put("NickName", userName);

                    // The account object becomes part of the report before serialising, so it
                    // appears in the JSON that is flagged, logged and written below.
                    report.put("AccountInfo", jsonAccountInfo);
                    String crash = report.toJSON();
                    // A plain substring test over the whole JSON, so a match anywhere in the
                    // report (stack trace, logcat, etc.) sets the "key_remote_crash" preference to
                    // true.
                    if (crash.contains("RemoteServiceException")) {
                        SharePreferenceUtils.setEntryPreference(context, "key_remote_crash", true);
                    }
                    Logger.info("Crash: " + crash);
                    Log.e("ACRA", "crash" + crash);

                    writeCrashLog(context, "\n" + crash);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("jsmith CustomACRACrashSend:" + e.getMessage());
                }
            } else {
                // The uid defaults to "0" when no value is stored, giving Account "0" and NickName
                // "guest0".
                String uid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
                String userName = "guest" + uid;

                try {
                    JSONObject jsonAccountInfo = new JSONObject();
                    jsonAccountInfo.put("Account", uid);
                    jsonAccountInfo.put("NickName", userName);

                    report.put("AccountInfo", jsonAccountInfo);
                    String crash = report.toJSON();
                    if (crash.contains("RemoteServiceException")) {
                        SharePreferenceUtils.setEntryPreference(context, "key_remote_crash", true);
                    }

                    Logger.info("Crash: " + crash);

                    Log.e("ACRA", "crash:" + crash);
                    writeCrashLog(context, "\n" + crash);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("jsmith CustomACRACrashSend:" + e.getMessage());
                }
            }

        }

        /**
         * Both callers prefix a newline, so the empty check only matters for other callers.
         * Because the stream is opened without append and an existing file is deleted first, the
         * file holds only the most recent crash.
         */
        private void writeCrashLog(Context context, String crashLog) {
            if (TextUtils.isEmpty(crashLog)) {
                return;
            }

            String logPath = FileUtils.getLogFilePath(context);

            File file = new File(logPath);
            FileOutputStream outputStream = null;
            try {
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file);
                outputStream.write(crashLog.getBytes());
                outputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so the file handle is released even when the
                // write fails.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
