/*
 * Once the permission is granted, copies every voice clip of the note into a per-user folder under
 * the cache path, naming each file with the note's client id and a running number. Local files are
 * copied in order on a Bolts background task; after that, each remote URL is downloaded with
 * FileDownloader and copied in its success callback. totalCount, savedCount and hintToast on the
 * activity carry the progress. A missing local file or a failed download sets saving off and shows
 * the failure text.
 */
package com.syvitia.android.note.ui.voice;

import com.appsinnova.android.note.R;
import com.syvitia.util.Constant;
import com.syvitia.util.FileHelper;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.app.common.util.FileDownloader;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.app.framework.util.permission.PermissionCallback;
import com.syvitia.note.core.module.note.model.VoicesNote;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

/**
 * 一键保存音频
 */
final class SaveVoicesCallback extends PermissionCallback {
    final VoiceEditActivity activity;

    SaveVoicesCallback(VoiceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        // This is the adapter's live list; if it is empty, nothing happens, not even the toast.
        final List<VoicesNote> list = activity.voiceAdapter.voiceList;
        if (list.size() > 0) {
            final List<String> localFiles = new ArrayList<>();
            final List<String> remoteUrls = new ArrayList<>();

            // Entries whose path starts with "http", which covers https too, are downloaded; every
            // other entry is treated as a local file path.
            for (VoicesNote n : list) {
                if (n.getVoices().startsWith("http")) {
                    remoteUrls.add(n.getVoices());
                } else {
                    localFiles.add(n.getVoices());
                }
            }
            // totalCount counts both kinds, so 2 local and 3 remote entries give 5 for savedCount
            // to count toward.
            activity.totalCount = list.size();
            activity.hintToast.show();
            activity.setSaveVoicesDownloadProgress(0);

            // The path ends with a separator, so file names are appended straight onto it.
            final String saveDir = Constant.getCachePathFolder() + "/PlanPad/voice" + File.separator +
                    CallUtils.getUserId() + File.separator;
            activity.setSaveDir(saveDir);
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The list index is the file number, so the first local file becomes <client
                    // id>_0.mp3.
                    for (int i = 0; i < localFiles.size(); i++) {
                        String filePath = localFiles.get(i);
                        final File file = new File(filePath);
                        if (file.exists()) {
                            String saveFiles = saveDir + activity.noteInfo.getNote_client_id() + "_" + i + ".mp3";
                            FileHelper.copyFile(file.getAbsolutePath(), saveFiles);
                            FileUtils.scanMediaFile(activity, saveFiles);
                            activity.savedCount++;
                            // The 500 ms pause after each copy runs on the background thread, not
                            // the UI thread.
                            Thread.sleep(500);
                        } else {
                            // A missing file ends the whole task: the later local files and every
                            // remote download are skipped. The UI update is posted because this
                            // code runs in the background.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.setSaving(false);
                                    activity.hintToast.setHintText(activity.getString(R.string.save_txt_fail));
                                    activity.hintToast.hide();
                                }
                            });
                            return null;
                        }
                    }
                    if (remoteUrls.size() > 0) {

                        for (int i = 0; i < remoteUrls.size(); i++) {
                            final int index = i;
                            // Each download is started and the loop moves on after 500 ms without
                            // waiting for the result; copying happens in the callback.
                            new FileDownloader(activity, remoteUrls.get(i),
                                    new FileDownloader.DownloadCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            // The result is read as a map from URL to downloaded
                                            // file, and this entry's URL is looked up in it;
                                            // savedCount rises even when no file is found.
                                            HashMap<String, File> map = (HashMap<String, File>) o;
                                            activity.savedCount++;
                                            File file = map.get(remoteUrls.get(index));
                                            // For example, with 2 local files the remote entry at
                                            // index 1 is saved as <client id>_3.mp3.
                                            if (file != null) {
                                                // Numbered after the local files so names don't collide
                                                String saveFiles = saveDir + activity.noteInfo.getNote_client_id() + "_" + (localFiles.size() + index) + ".mp3";
                                                FileHelper.copyFile(file.getAbsolutePath(), saveFiles);
                                                FileUtils.scanMediaFile(activity, saveFiles);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int code, Object result) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.setSaving(false);
                                                    activity.hintToast.setHintText(activity.getString(R.string.save_txt_fail));
                                                    activity.hintToast.hide();
                                                }
                                            });
                                        }
                                    }).startDownload();
                            Thread.sleep(500);
                        }

                    }
                    return null;
                }
            });

        }
    }

    @Override
    public final void onDenied( String s) {

    }

}
