/*
 * Uploads a note's unsent images and voice recordings to cloud storage, tracks when they finish,
 * and clears deleted attachments from the server and the local store. submitFileIfNeed checks each
 * attachment against the cloud quota and queues it on a shared counter and in the caller's
 * SubmitCallback. It then starts the uploads on a background task. Each upload outcome goes
 * through finishSubmitTask, which fires every callback whose own items are done and notifies
 * listeners once the shared counter reaches zero. checkDeleteFiles lowers the stored used size
 * before asking the server to delete files, and restores it if that request fails.
 */
package com.syvitia.note.core.module.note;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.util.Logger;
import com.syvitia.libs.gcs.GcsUploader;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.NoteInfoImageDao;
import com.syvitia.note.core.dao.NoteInfoVoicesDao;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoImage;
import com.syvitia.note.core.dao.model.NoteInfoVoices;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.BaseModel;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.listener.SubmitFileJNIListener;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.SubmitCallback;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.task.ListenerCallable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.gotev.uploadservice.UploadNotificationConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * @Description buss 同步
 */
public class NoteSubmitModule extends BaseBuss<SubmitFileJNIListener> {
    private static final String TAG = "NoteSubmitModule";
    /**
     * Uploads still outstanding across all concurrent submissions; each queued item adds one and
     * each finished item takes one away, so zero means nothing is in flight.
     */
    private AtomicInteger submitMissions = new AtomicInteger();
    /**
     * Set when a submission with attachments starts, cleared only when the shared counter drains
     * back to zero.
     */
    private boolean submiting;
    /**
     * Callbacks still waiting for their own items; every access synchronizes on the set itself
     * because upload results may arrive on other threads.
     */
    private final HashSet<SubmitCallback> callbacks = new HashSet();
    private int submitRet;

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /**
     * Stored on the uploader singleton, so it applies to all uploads started after this call.
     */
    public void initUcg(UploadNotificationConfig notificationConfig) {
        GcsUploader.getInstance().notificationConfig = notificationConfig;
    }

    /**
     * Ends with exactly one result for the caller: an immediate success(0) or failure(-1 or 999),
     * or a later result from checkSubmitTaskFinish once every item queued here has been removed
     * from callback.missions.
     */
    public void submitFileIfNeed(NoteInfo note, final SubmitCallback callback) {
        if (note == null) {
            callback.onSyncFail(-1);
            return;
        }
        // Resetting the cached lists before reading them makes the getters load the attachments
        // afresh rather than return stale lists.
        note.resetNoteInfoImageList();
        final List<NoteInfoImage> imageList = note.getNoteInfoImageList();
        note.resetNoteInfoVoicesList();
        final List<NoteInfoVoices> voiceList = note.getNoteInfoVoicesList();
        // Stored sizes are in KB and converted to bytes here so file lengths can be added
        // directly; for example, 1000 KB used becomes 1,024,000 bytes.
        long cloudUsedSize = ConfigMng.getCloudUsedSize() * 1024;
        final long cloudTotalSize = ConfigMng.getCloudTotalSize() * 1024;
        // A note without attachments returns at once without setting the submitting flag.
        if (imageList.size() == 0 && voiceList.size() == 0) {
            callback.onSyncSuccess(0);
            return;
        }
        submiting = true;
        final List<NoteInfoImage> submitMap = new ArrayList<>();
        final List<NoteInfoVoices> submitVoices = new ArrayList<>();
        int queued = 0;
        for (NoteInfoImage image : imageList) {
            // Skips items that are deleted, already have a server URL, or whose path is already
            // remote, so a finished upload is never sent twice.
            if (image.getIsDel() == 1
                    || (image.getImageServerUrl() != null)
                    || image.getImageUrl().contains("http")) {
                continue;
            }
            File file = new File(image.getImageUrl());
            if (file.exists()) {
                cloudUsedSize += file.length();
            }
            // Once the running total passes the quota, queuing stops and this submission's count is
            // taken back from the shared counter. The check at 118 then reports 999 to the caller.
            if (cloudUsedSize > cloudTotalSize) {
                submitMissions.addAndGet(-queued);
                queued = 0;
                break;
            }
            submitMissions.incrementAndGet();
            queued++;
            callback.missions.add(image);
            submitMap.add(image);
        }
        for (NoteInfoVoices voice : voiceList) {
            if (voice.getIsDel() == 1)
                continue;
            // A voice needs uploading only while it has no server URL and its location is a local
            // path.
            if (voice.getVoices() == null && !voice.getVoicesLocation().contains("http")) {
                File file = new File(voice.getVoicesLocation());
                if (file.exists()) {
                    cloudUsedSize += file.length();
                }
                if (cloudUsedSize > cloudTotalSize) {
                    submitMissions.addAndGet(-queued);
                    queued = 0;
                    break;
                }
                submitMissions.incrementAndGet();
                queued++;
                callback.missions.add(voice);
                submitVoices.add(voice);
            }
        }
        // Reached when nothing was queued, either because every item was skipped or because the
        // quota was exceeded.
        if (queued == 0) {
            if (cloudUsedSize > cloudTotalSize) {
                callback.onSyncFail(999);
            } else {
                callback.onSyncSuccess(0);
            }
            return;
        }
        // The callback is registered before any upload starts, so an upload that finishes quickly
        // still finds it in the set.
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                GcsUploader uploader = GcsUploader.getInstance();
                for (final NoteInfoImage noteInfoImage : submitMap) {
                    // The file is checked again here because it may have been removed after
                    // queuing.
                    if (noteInfoImage.getImageUrl().startsWith("http") || new File(noteInfoImage.getImageUrl()).exists()) {
                        uploader.upload("tSCg$qDMWu9HltaD", noteInfoImage.getImageUrl(), new GcsUploader.Listener() {
                            @Override
                            public void uploadStart(String id) {
                                Logger.d(TAG, "start uploading:" + noteInfoImage.getImageUrl());
                            }

                            @Override
                            public void onProgress(String id, long uploadedBytes, long totalBytes) {
                            }

                            @Override
                            public void uploadFailed(String id, String error) {
                                Logger.d(TAG, "upload fail:" + noteInfoImage.getImageUrl());
                                // Once any item fails, the callback ends with onSyncFail(-1) after
                                // its remaining items drain, even if the others succeed.
                                callback.iRet = -1;
                                // The item is removed from missions before finishSubmitTask runs,
                                // so the completion check sees this item as done.
                                callback.missions.remove(noteInfoImage);
                                finishSubmitTask(-1);
                            }

                            @Override
                            public void uploadSuccess(String id, String url) {
                                //上传成功
                                Logger.d(TAG, "upload image success:" + noteInfoImage.getImageUrl() + " url:" + url);
                                callback.missions.remove(noteInfoImage);
                                // Saving the server URL makes later submissions skip this image
                                // through the server-URL check in the first loop.
                                noteInfoImage.setImageServerUrl(url);
                                NoteCore.getInstance().getNoteModule().saveImageInfo(noteInfoImage);
                                finishSubmitTask(1);
                            }
                        });
                    } else {
                        // A file that vanished is still removed and counted as finished with value
                        // 1, so the counter and the callback can still complete.
                        callback.missions.remove(noteInfoImage);
                        finishSubmitTask(1);
                    }
                }
                for (final NoteInfoVoices noteInfoVoice : submitVoices) {
                    if (noteInfoVoice.getVoicesLocation().startsWith("http") || new File(noteInfoVoice.getVoicesLocation()).exists()) {
                        uploader.upload("tSCg$qDMWu9HltaD", noteInfoVoice.getVoicesLocation(), new GcsUploader.Listener() {
                            @Override
                            public void uploadStart(String id) {
                                Logger.d(TAG, "start uploading:" + noteInfoVoice.getVoicesLocation());
                            }

                            @Override
                            public void onProgress(String id, long uploadedBytes, long totalBytes) {
                            }

                            @Override
                            public void uploadFailed(String id, String error) {
                                Logger.d(TAG, "upload fail:" + noteInfoVoice.getVoicesLocation() + " error:" + error);
                                callback.iRet = -1;
                                callback.missions.remove(noteInfoVoice);
                                finishSubmitTask(-1);
                            }

                            @Override
                            public void uploadSuccess(String id, String url) {
                                //上传成功
                                Logger.d(TAG, "upload voice success:" + noteInfoVoice.getVoicesLocation());
                                callback.missions.remove(noteInfoVoice);
                                // The stored URL makes later submissions skip this voice through
                                // the null check on getVoices.
                                noteInfoVoice.setVoices(url);
                                NoteCore.getInstance().getNoteModule().saveVoiceInfo(noteInfoVoice);
                                finishSubmitTask(1);
                            }
                        });
                    } else {
                        callback.missions.remove(noteInfoVoice);
                        finishSubmitTask(1);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Every upload outcome passes through here once, keeping the shared counter in step with the
     * items queued in submitFileIfNeed.
     */
    private void finishSubmitTask(Object object) {
        Logger.d(TAG, "noteSubmitMission:" + submitMissions.decrementAndGet());
        checkSubmitTaskFinish(object);
    }

    /**
     * A callback is fired when its own missions are empty: onSyncSuccess receives the value passed
     * in, or onSyncFail receives the stored iRet. It is then dropped from the set so it fires only
     * once.
     */
    private void checkSubmitTaskFinish(Object object) {
        synchronized (callbacks) {
            Iterator<SubmitCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                SubmitCallback callback = iterator.next();
                if (callback.missions.size() == 0) {
                    Logger.d(TAG, "noteSubmitMissionFinishOne");
                    if (callback.iRet == 0) {
                        callback.onSyncSuccess(object);
                    } else {
                        callback.onSyncFail(callback.iRet);
                    }
                    iterator.remove();
                }
            }
        }
        // Listener notification is global: it happens only when no submission has any upload left,
        // not per callback.
        if (submitMissions.get() == 0) {
            Logger.d(TAG, "noteSubmitMissionAllFinish");
            callbackListener(new ListenerCallable<SubmitFileJNIListener>() {
                @Override
                public void call(SubmitFileJNIListener submitFileJNIListener) throws Exception {
                    submitFileJNIListener.onSubmitSuccess();
                }
            });
            submiting = false;
        }
    }

    public boolean isSubmiting() {
        return submiting;
    }

    /**
     * Notes with id 0 return at once. For other notes, deleted attachments that have a server URL
     * are collected, and the used size is lowered by their local file lengths.
     */
    public void checkDeleteFiles(NoteInfo note, boolean needDeleteServerFile) {
        if (note.getNoteId() == 0) {
            return;
        }
        final List<NoteInfoImage> delImages = NoteCore.getInstance().getNoteModule().getDelNoteImageListByClientId(note.getNote_client_id());
        long cloudUsedSize = ConfigMng.getCloudUsedSize() * 1024;
        List<String> delPaths = new ArrayList<>();
        for (NoteInfoImage noteInfoImage : delImages) {
            if (noteInfoImage.getImageServerUrl() != null) {
                URL url = null;
                try {
                    url = new URL(noteInfoImage.getImageServerUrl());
                    // Only the path part of the server URL is sent for deletion, without scheme,
                    // host or query.
                    delPaths.add(url.getPath());
                    if (noteInfoImage.getImageUrl() != null) {
                        File file = new File(noteInfoImage.getImageUrl());
                        if (file.exists()) {
                            cloudUsedSize -= file.length();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        }

        final List<NoteInfoVoices> delVoices = NoteCore.getInstance().getNoteModule().getDelNoteVoiceListByClientId(note.getNote_client_id());
        for (NoteInfoVoices voice : delVoices) {
            if (voice.getVoices() != null) {
                URL url;
                try {
                    url = new URL(voice.getVoices());
                    delPaths.add(url.getPath());
                    if (voice.getVoicesLocation() != null) {
                        File file = new File(voice.getVoicesLocation());
                        if (file.exists()) {
                            cloudUsedSize -= file.length();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Worked in KB, with integer division truncating: 5000 KB stored is 5,120,000 bytes;
        // removing a 1,024,000-byte file leaves 4,096,000 bytes, which is 4000 KB, so freedSize is
        // 1000.
        final long freedSize = ConfigMng.getCloudUsedSize() - cloudUsedSize / 1024;
        ConfigMng.setCloudUsedSize(cloudUsedSize / 1024);
        ConfigMng.getInstance().commitSync();
        // With no server paths, or when server deletion is not requested, the local records are
        // removed straight away.
        if (needDeleteServerFile && delPaths.size() > 0) {
            NoteCore.getInstance().getNoteModule().noteDelFile(note.getNoteId(), delPaths, new HttpApiCallBack<Object>(null) {
                @Override
                public void onResult(int iCode, String strError, Object data) {
                    if (iCode == 0) {
                        deleteLocalFiles(delImages, delVoices);
                    } else {
                        // The records stay, so the size taken off for them is counted again.
                        ConfigMng.setCloudUsedSize(ConfigMng.getCloudUsedSize() + freedSize);
                        ConfigMng.getInstance().commitSync();
                    }
                }
            });
        } else {
            deleteLocalFiles(delImages, delVoices);
        }
    }

    /**
     * Counts the non-deleted image records that still point at this local path.
     */
    public long getLocalUseNoteImageCount(String localPath) {
        WhereCondition whereCondition = NoteInfoImageDao.Properties.ImageUrl.eq(localPath);
        WhereCondition whereConditionDel = NoteInfoImageDao.Properties.IsDel.eq(0);
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoImageDao().queryBuilder().where(whereConditionDel,whereCondition).buildCount().count();
    }

    /**
     * Counts the non-deleted voice records that still point at this local path.
     */
    public long getLocalUseNoteVoiceCount(String localPath) {
        WhereCondition whereCondition = NoteInfoVoicesDao.Properties.VoicesLocation.eq(localPath);
        WhereCondition whereConditionDel = NoteInfoVoicesDao.Properties.IsDel.eq(0);
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoVoicesDao().queryBuilder().where(whereConditionDel,whereCondition).buildCount().count();
    }

    private void deleteLocalFiles(List<NoteInfoImage> delImages, List<NoteInfoVoices> delVoices) {
        NoteCore.getInstance().getNoteModule().delImageInfos(delImages);
        NoteCore.getInstance().getNoteModule().delVoiceInfos(delVoices);
    }

    /**
     * The external request runs whatever the server ping returns, and its result is reported
     * together with the ping's code and message.
     */
    public void checkSubmitServerFail() {
        TreeMap<String, Object> params = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().checkServerPing(params, params), new HttpSubscriber(new HttpApiCallBack<BaseInfoRs>(null) {
            @Override
            public void onResult(final int iCode, final String strError, BaseInfoRs data) {
                Task.callInBackground(new Callable<BaseModel>() {
                    @Override
                    public BaseModel call() throws Exception {
                        OkHttpClient client = getHttpRequestModule().getUseCaseRepository().getHttpClient();
                        Request request = new Request.Builder()
                                .url("https://www.google.com/")
                                .method("GET", null)
                                .build();
                        try {
                            Response response = client.newCall(request).execute();
                            BaseModel<String> model = new BaseModel<>();
                            model.setCode(response.code());
                            model.setMsg(response.message());
                            if (response.body() != null) {
                                model.setData(response.body().string());
                            }
                            return model;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).continueWith(new Continuation<BaseModel, Object>() {
                    @Override
                    public Object then(Task<BaseModel> task) throws Exception {
                        // The report runs on the UI thread through the continuation's executor,
                        // only when the outside request produced a response.
                        if (task.getResult() != null) {
                            TagCrashError.reportError("checkSubmitServer: google code:" + task.getResult().getCode() + " message:" + task.getResult().getMsg() + ", " + "serverCode:" + iCode + " message:" + strError, true);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR, null);
            }
        }));
    }
}
