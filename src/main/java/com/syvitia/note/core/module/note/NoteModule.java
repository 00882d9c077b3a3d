/*
 * Manages the current user's notes, or those of the guest id "0", on top of greenDAO tables for
 * notes, history, images, voices, note-category links, ads and guide data, and wraps the note HTTP
 * endpoints. Most read methods resolve the user id, query the note table and pass the rows through
 * fixConfig so they carry a parsed NoteConfig where their stored data allows it. List views may
 * then reorder rows by a saved client-side order held in sortList under sortLock.
 * syncNotesWithServer and syncGuestNoteWithServer push pending local changes as parallel jobs
 * counted by syncMissions, and the caller's ISyncCallback fires once that count falls back to
 * zero. A cached list of today's reminder and calendar notes, guarded by todayLock, feeds a cursor
 * for stepping through them.
 */
package com.syvitia.note.core.module.note;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syvitia.util.Logger;
import com.syvitia.app.common.ServerConfig;
import com.syvitia.libs.gcs.GcsConfig;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.NoteCoreApi;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.NoteGuideInfoDao;
import com.syvitia.note.core.dao.NoteInfoAdDao;
import com.syvitia.note.core.dao.NoteInfoDao;
import com.syvitia.note.core.dao.NoteInfoHistoryDao;
import com.syvitia.note.core.dao.NoteInfoImageDao;
import com.syvitia.note.core.dao.NoteInfoOrClassDao;
import com.syvitia.note.core.dao.NoteInfoTaskDao;
import com.syvitia.note.core.dao.NoteInfoVoicesDao;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoAd;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.dao.model.NoteInfoImage;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.dao.model.NoteInfoVoices;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.httprequest.model.RestLogger;
import com.syvitia.note.core.listener.NoteJNIListener;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.account.model.UserWealthInfo;
import com.syvitia.note.core.module.note.model.BannerInfoRs;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.FileInfo;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteGuideInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.NoteSortInfoRs;
import com.syvitia.note.core.module.note.model.NoteSortResult;
import com.syvitia.note.core.module.note.model.ShareNoteRs;
import com.syvitia.note.core.module.note.model.SubmitCallback;
import com.syvitia.note.core.module.note.model.SubmitModel;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.module.system.DbModule;
import com.syvitia.note.core.task.ListenerCallable;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.SharePreferenceUtils;
import com.syvitia.note.core.utils.TypeUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Task;

import net.gotev.uploadservice.UploadService;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Extends BaseBuss with NoteJNIListener as the listener type; callbackListener, used after a sync
 * deletion, reaches those listeners.
 */
public class NoteModule extends BaseBuss<NoteJNIListener> {

    /**
     * Tested as a bit of IsArchive during sync: when set, the note is sent to the server as
     * archived, when clear as unarchived, so the pending values 3 and 2 split into those two
     * requests.
     */
    public static final int NOTE_FLAG_ARCHIVE = 1;
    public static final int NOTE_FLAG_CALENDAR = 2;
    /**
     * Matches one tag from an opening < to the next >, so replacing all matches with an empty
     * string strips every markup tag from a string.
     */
    public static final String escapeAllLableRegex = "<[^>]*>";

    /**
     * Per-user preference key for sortTime, the epoch second at which saveSortList last wrote the
     * order.
     */
    public static final String KEY_NOTE_SORT_TIME = "key_note_sort_time";
    /**
     * Per-user preference key holding sortList as a JSON array of note client ids.
     */
    public static final String KEY_NOTE_SORT = "key_note_sort";
    /**
     * Per-user preference key read as the sync_time that getNoteInfoList sends for statuses 0 and
     * 3.
     */
    public static final String KEY_NOTE_SYNC_KEY = "key_note_sync_key";
    /**
     * ConfigMng boolean; when true, list queries order by creation time descending and the saved
     * order is not applied.
     */
    public static final String KEY_DEFAULT_SORT_TYPE = "key_default_sort_type";

    private static final String TAG = "NoteModule";

    /**
     * Set when a sync starts and cleared by checkSyncTaskFinish once syncMissions reaches zero;
     * while it is set, a new request of either sync kind returns at once without calling its
     * callback.
     */
    private boolean isSyncing;
    /**
     * Last nonzero error code recorded by any sync job; reset to 0 when a sync starts and handed
     * to finishATask by the jobs.
     */
    private int syncRet;
    /**
     * Number of outstanding sync jobs. All counts are added before any job runs, and each
     * completion path of a job calls finishATask once, which decrements it; the sync ends when it
     * reaches zero.
     */
    private AtomicInteger syncMissions = new AtomicInteger();

    /**
     * Saved display order as note client ids; null when none is stored for sortUser.
     */
    private List<Long> sortList;
    /**
     * Scratch map from client id to its index in sortList, rebuilt on every resortNoteList call.
     */
    private HashMap<Long, Integer> sortMap = new HashMap<>();
    /**
     * User id whose order sortList holds; readers call initSort again when the current user
     * differs.
     */
    private long sortUser;
    private long sortTime;
    /**
     * Zero-length array used only as the monitor for the sort fields.
     */
    private byte[] sortLock = new byte[0];
    /**
     * IsArchive values hidden from the main and category lists, filled lazily with 1 and 3 on
     * first use under its own monitor.
     */
    private List<Integer> archiveType = new ArrayList<>();

    @Override
    public void onCreate(IInterCore imCore) {
        // Points the shared GcsConfig at the app context and API base URL and sets the upload
        // service namespace before the saved order for the current user is loaded.
        super.onCreate(imCore);
        GcsConfig gcsConfig = GcsConfig.getInstance();
        gcsConfig.context = getAppContext();
        gcsConfig.url = ServerConfig.apiBaseUrl;
        UploadService.NAMESPACE = "com.syvitia.libs.statistics";
        initSort();
    }

    /**
     * 初始化排序
     */
    private void initSort() {
        // Loads the saved order and its time for the user AppUtils reports. sortList is cleared
        // when no saved order exists.
        synchronized (sortLock) {
            sortUser = AppUtils.getUserId();
            sortTime = SharePreferenceUtils.getLongPreferenceByUser(getAppContext(), KEY_NOTE_SORT_TIME, 0L);
            String tmp = SharePreferenceUtils.getStringPreferenceByUser(getAppContext(), KEY_NOTE_SORT, null);
            if (tmp != null) {
                // Gson throws here when the stored string is not a JSON list of numbers.
                sortList = GsonUtil.getInstance().fromJson(tmp, new TypeToken<List<Long>>(){}.getType());
            } else {
                sortList = null;
            }
        }
    }

    /**
     * Looked up on every call rather than cached, so each network method uses whatever module
     * NoteCore holds at that moment.
     */
    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    /**
     * Sends a crash-log entry with the database path, init state and error log when the system
     * database handle is null; an exception during the check is reported the same way instead of
     * being thrown.
     */
    public void checkDbModule() {
        try {
            boolean isError = false;
            if (mImCore.getDbModule().dbSys == null)
                isError = true;
            if (isError) {
                TagCrashError.reportError("openSysDatabaseError:" + DbModule.getDbFilePath(mContext) + " initState:" + mImCore.getDbModule().initState + " log:" + DbModule.errLog.toString());
            }
        } catch (Exception ex) {
            TagCrashError.reportError("something wrong with checkdb:" + ex.getMessage());
        }
    }

    /**
     * Every DAO getter goes through the system DAO session on each call.
     */
    private NoteInfoDao getNoteInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoDao();
    }

    private NoteInfoHistoryDao getNoteInfoHistoryDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoHistoryDao();
    }
    private NoteInfoTaskDao getNoteInfoTaskDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoTaskDao();
    }
    private NoteInfoImageDao getNoteInfoImageDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoImageDao();
    }
    private NoteInfoVoicesDao getNoteInfoVoicesDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoVoicesDao();
    }
    private NoteInfoOrClassDao getNoteInfoOrClassDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoOrClassDao();
    }
    private NoteInfoAdDao getNoteInfoAdDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteInfoAdDao();
    }
    private NoteGuideInfoDao getNoteGuideInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteGuideInfoDao();
    }

    /**
     * Insert-or-replace keyed on the entity key, so saving a note that already has a row
     * overwrites it.
     */
    public void saveNoteInfo(NoteInfo noteInfo) {
        getNoteInfoDao().insertOrReplaceInTx(noteInfo);
    }

    public void saveNoteInfoHistory(NoteInfoHistory noteInfoHistory) {
        getNoteInfoHistoryDao().insertOrReplaceInTx(noteInfoHistory);
    }

    //=============笔记历史==============

    /**
     * 获取笔记历史
     * @return
     */
    public List<NoteInfoHistory> getNoteInfoHistory(Long noteClientId) {
        // Newest snapshot first, ordered by SaveHistoryTime descending.
        QueryBuilder<NoteInfoHistory> queryBuilder = getNoteInfoHistoryDao().queryBuilder();
        queryBuilder.where(NoteInfoHistoryDao.Properties.Note_client_id.eq(noteClientId));
        queryBuilder.orderDesc(NoteInfoHistoryDao.Properties.SaveHistoryTime);
        List<NoteInfoHistory> ret = queryBuilder.build().list();
        return ret;
    }

    /**
     * 删除笔记历史
     */
    public void delNoteInfoHistory(Long noteClientId, Long time) {
        QueryBuilder<NoteInfoHistory>  noteInfoHistoryQueryBuilder = getNoteInfoHistoryDao().queryBuilder();
        noteInfoHistoryQueryBuilder.where(NoteInfoHistoryDao.Properties.Note_client_id.eq(noteClientId));
        // A positive time limits deletion to snapshots saved strictly before it; zero or a
        // negative time deletes every snapshot of the note. Example: time 1000 keeps a snapshot
        // saved at 1000 and removes one saved at 999.
        if (time > 0) {
            noteInfoHistoryQueryBuilder.where(NoteInfoHistoryDao.Properties.SaveHistoryTime.lt(time));
        }
        // Deletes in SQL without detaching entities, so NoteInfoHistory objects already loaded
        // stay in the session cache.
        noteInfoHistoryQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }



    public void saveNoteInfos(List<NoteInfo> noteInfo) {
        getNoteInfoDao().insertOrReplaceInTx(noteInfo);
    }

    public void delNoteInfo(long noteClientId) {
        // Removes only the note row; image, voice and category rows keyed to the same client id
        // stay.
        getNoteInfoDao().deleteByKey(noteClientId);
    }

    public void delNoteInfos(List<Long> noteClientIds) {
        getNoteInfoDao().deleteByKeyInTx(noteClientIds);
    }

    public NoteInfo getNoteInfo(Long noteClientId) {
        // Goes through checkComplete, which may rewrite and save the note before it is returned.
        return getNoteInfo(noteClientId, false);
    }

    public NoteInfo getGuestNoteInfo(Long noteClientId) {
        QueryBuilder<NoteInfo> queryBuilder = getNoteInfoDao().queryBuilder();
        // Guest rows only (UserId "0"), highest Sort first, so when a client id is duplicated the
        // row with the largest Sort is returned.
        queryBuilder.where(NoteInfoDao.Properties.Note_client_id.eq(noteClientId), NoteInfoDao.Properties.UserId.eq("0"));
        queryBuilder.orderDesc(NoteInfoDao.Properties.Sort);
        List<NoteInfo> list = queryBuilder.build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Lists the user id of every row with this client id, each followed by a comma, for example
     * "0,1024," when a guest row and one user row share it; an empty string when there is none.
     */
    public String debug_getNoteInfoFromAllUser(Long noteClientId) {
        QueryBuilder<NoteInfo> queryBuilder = getNoteInfoDao().queryBuilder();
        queryBuilder.where(NoteInfoDao.Properties.Note_client_id.eq(noteClientId));
        List<NoteInfo> list = queryBuilder.build().list();
        StringBuilder stringBuilder = new StringBuilder();
        if (list.size() > 0) {
            for (NoteInfo noteInfoTmp : list) {
                stringBuilder.append(noteInfoTmp.getUserId());
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Finds a note by client id for the current user. The id comes from the user module and falls
     * back to the app_useruid setting with default "0". Unless isForCheck is true, checkComplete
     * may rewrite and save the note before it is returned; null when nothing matches.
     */
    public NoteInfo getNoteInfo(Long noteClientId, boolean isForCheck) {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond1 = NoteInfoDao.Properties.Note_client_id.eq(noteClientId);
        WhereCondition cond2;
        // Guest mode matches only "0"; a signed-in user also matches guest rows, and since the
        // query has no order the first row returned wins.
        if (userId.equals("0")) {
            cond2 = NoteInfoDao.Properties.UserId.eq(userId);
        } else {
            List<String> userList = new ArrayList<>();
            userList.add(userId);
            userList.add("0");
            cond2 = NoteInfoDao.Properties.UserId.in(userList);
        }
        builder.where(cond1, cond2);
        List<NoteInfo> list = builder.build().list();
        if (list.size() > 0) {
            NoteInfo noteInfo = list.get(0);
            if (!isForCheck) {
                // Skipped when isForCheck is set, so callers such as getSubmitContent read the row
                // as stored, without the rewrites and saves of checkComplete.
                NoteModule.this.checkComplete(noteInfo);
            }
            return noteInfo;
        }
        return null;
    }

    /**
     * Repairs a loaded note in place. When config is empty it builds a NoteConfig from the colour,
     * letter id and title inside the content and saves the row. For image-text and voice notes
     * whose content still holds server URLs it swaps in local paths from the attachment rows and
     * saves the rewritten content. Content that fails to parse leaves the note untouched.
     */
    private void checkComplete(NoteInfo noteInfo) {
        Logger.d(TAG, "check complete");
        makeNoteContentObject(noteInfo);
        if (noteInfo.contentObject == null) {
            return;
        }

        // Taken before mNoteConfig is filled so the branches below know whether the stored row
        // lacked a config.
        boolean hasConfig = !TextUtils.isEmpty(noteInfo.getConfig());

        if (noteInfo.mNoteConfig == null) {
            noteInfo.mNoteConfig = new NoteConfig();
        }

        // Types 1 and 3 hold one ImageTextNote, type 2 a list of VoicesNote and type 4 a list of
        // NTaskInfo, matching the parsing in makeNoteContentObject.
        if (noteInfo.getType().intValue() == 1 || noteInfo.getType().intValue() == 3) {
            ImageTextNote imageTextNote = (ImageTextNote)noteInfo.contentObject;
            if (!hasConfig) {
                noteInfo.mNoteConfig.setColorPos(imageTextNote.getColorPos());
                noteInfo.mNoteConfig.setLetterId(imageTextNote.getLetterId());
                noteInfo.mNoteConfig.setTitle(imageTextNote.getTitle());
                noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                saveNoteInfo(noteInfo);
            }
            // Content with no "http" text has nothing to translate, so the method returns after
            // the config step.
            if (!noteInfo.getContent().contains("http")) {
                return;
            }
            // Drops the cached relation so the next getNoteInfoImageList call reloads the image
            // rows from the database.
            noteInfo.resetNoteInfoImageList();
            boolean isChange = false;
            imageTextNote = (ImageTextNote)noteInfo.contentObject;
            Logger.d(TAG, "has server data to translate.");
            List<NoteInfoImage> noteInfoImageList = noteInfo.getNoteInfoImageList();
            if (noteInfoImageList.size() > 0) {
                List<String> images = new ArrayList<>();
                String text = imageTextNote.getText();
                // Builds a new images list in row order, one entry per live row. Example: a row
                // with local path L and server URL S adds L and replaces S with L in the text; a
                // row with only S adds S; a row whose local field holds an http URL has it moved
                // to the server field and adds it unchanged.
                for (NoteInfoImage noteInfoImage : noteInfoImageList) {
                    if (noteInfoImage.getIsDel() == 1) continue;
                    String url = noteInfoImage.getImageUrl();
                    if (url != null) {
                        if (url.contains("http")) {
                            // 本地路径字段里存了服务器地址，挪到服务器地址字段
                            isChange = true;
                            images.add(url);
                            noteInfoImage.setImageUrl(null);
                            noteInfoImage.setImageServerUrl(url);
                            Logger.d(TAG, "find error serverdata fix it.");
                            continue;
                        }
                        images.add(url);
                        if (noteInfoImage.getImageServerUrl() != null) {
                            text = text.replace(noteInfoImage.getImageServerUrl(), noteInfoImage.getImageUrl());
                        }
                        Logger.d(TAG, "translate one image data.");
                    } else {
                        images.add(noteInfoImage.getImageServerUrl());
                        Logger.d(TAG, "not ready one image data.");
                    }
                }
                // Repaired rows are rewritten by deleting every image row of the note and
                // inserting the whole list again, deleted rows included.
                if (isChange) {
                    NoteCore.getInstance().getNoteModule().delImageInfo(noteInfo.getNote_client_id());
                    NoteCore.getInstance().getNoteModule().addImageInfo(noteInfoImageList);
                }
                // The images list now comes only from the attachment rows, so a content image with
                // no row is dropped.
                imageTextNote.setImages(images);
                imageTextNote.setText(text);
            } else {
                Logger.d(TAG, "no ready image data.");
            }
            // Saved even when the note has no image rows, with the parsed content serialized
            // again.
            noteInfo.setContent(GsonUtil.getInstance().toJson(imageTextNote));
            saveNoteInfo(noteInfo);
        } else if (noteInfo.getType().intValue() == 2) {
            if (!hasConfig) {
                // Config fields come from the first voice entry; an empty list leaves the config
                // unset and unsaved.
                List<VoicesNote> voicesNotes = (List<VoicesNote>)noteInfo.contentObject;
                if (voicesNotes.size() > 0) {
                    VoicesNote voicesNote = voicesNotes.get(0);
                    noteInfo.mNoteConfig.setColorPos(voicesNote.getColorPos());
                    noteInfo.mNoteConfig.setLetterId(voicesNote.getLetterId());
                    noteInfo.mNoteConfig.setTitle(voicesNote.getTitle());
                    noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    saveNoteInfo(noteInfo);
                }
            }

            // Only content that contains server URLs needs translating.
            if (!noteInfo.getContent().contains("http")) return;
            noteInfo.resetNoteInfoVoicesList();
            List<VoicesNote> voicesNotes = (List<VoicesNote>)noteInfo.contentObject;
            List<NoteInfoVoices> noteInfoVoicesList = noteInfo.getNoteInfoVoicesList();
            if (noteInfoVoicesList.size() > 0) {
                // For each live row that has a downloaded file, the first content entry whose
                // voices value equals the row's server URL is repointed to the local file; rows
                // without a file leave their entries on the server URL.
                for (NoteInfoVoices noteInfoVoices : noteInfoVoicesList) {
                    if (noteInfoVoices.getIsDel() == 1) {
                        continue;
                    }
                    if (noteInfoVoices.getVoicesLocation() != null) {
                        for (VoicesNote voicesNote : voicesNotes) {
                            if (voicesNote.getVoices() != null && voicesNote.getVoices().equals(noteInfoVoices.getVoices())) {
                                Logger.d(TAG, "translate one voice data.");
                                voicesNote.setVoices(noteInfoVoices.getVoicesLocation());
                                break;
                            }
                        }
                    } else {
                        Logger.d(TAG, "not ready one voice data.");
                    }
                }
            } else {
                Logger.d(TAG, "no ready voice data.");
            }
            // Written back even when no entry changed.
            noteInfo.setContent(GsonUtil.getInstance().toJson(voicesNotes));
            saveNoteInfo(noteInfo);
        } else if(noteInfo.getType().intValue() == 4) {
            if (!hasConfig) {
                // Task notes get their config from the first task; task content needs no URL
                // translation.
                List<NTaskInfo> tasks = (List<NTaskInfo>) noteInfo.contentObject;
                if (tasks.size() > 0) {
                    NTaskInfo task = tasks.get(0);
                    noteInfo.mNoteConfig.setColorPos(task.getColorPos());
                    noteInfo.mNoteConfig.setLetterId(task.getLetterId());
                    noteInfo.mNoteConfig.setTitle(task.getTitle());
                    noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
                    saveNoteInfo(noteInfo);
                }
            }
        }
    }

    /**
     * 获取日历存在的笔记
     * @return
     */
    public List<NoteInfo> getNoteInfoCalendar() {
        // User id resolution repeated by most queries below: user module first, then the
        // app_useruid setting with default "0".
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Calendar notes are those with CalendarTime above zero; latest calendar time first.
        builder.where(NoteInfoDao.Properties.IsDel.eq(0), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.CalendarTime.gt(0L));
        builder.orderDesc(NoteInfoDao.Properties.CalendarTime);
        List<NoteInfo> list = builder.build().list();
        // fixConfig fills mNoteConfig for each row and saves rows that lacked a stored config.
        fixConfig(list);
        return list;
    }

    /**
     * 获取当天的日历
     * @return
     */
    public List<NoteInfo> getNoteInfoCalendarToday() {
        // Calendar.getInstance uses the default time zone, so "today" follows the device setting.
        Calendar today = Calendar.getInstance();
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        // The range starts at the device's local midnight and spans one day of 86,400,000 ms.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startTime = today.getTimeInMillis();
        long endTime = startTime + (1000 * 60 * 60 * 24) - 1;

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // The lower bound is written as a raw ">=?" PropertyCondition and the upper bound is
        // strict. Example: with start S, endTime is S + 86,399,999 and rows with CalendarTime from
        // S to S + 86,399,998 match.
        builder.where(NoteInfoDao.Properties.IsDel.eq(0),
                NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                new WhereCondition.PropertyCondition(NoteInfoDao.Properties.CalendarTime, ">=?", startTime),
                NoteInfoDao.Properties.CalendarTime.lt(endTime));
        builder.orderDesc(NoteInfoDao.Properties.CalendarTime);
        List<NoteInfo> list = builder.build().list();
        fixConfig(list);
        return list;
    }


    /**
     * 获取日历不存在的笔记
     * @return
     */
    public List<NoteInfo> getNoteInfoRemindNotIncludeCalendar() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Reminder notes without a calendar time (CalendarTime zero or below).
        builder.where(NoteInfoDao.Properties.IsDel.eq(0), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.CalendarTime.le(0L),
                NoteInfoDao.Properties.IsRemind.eq(1));
        List<NoteInfo> list = builder.build().list();
        fixConfig(list);
        return list;
    }

    /**
     * 获取有提醒的笔记
     * @return
     */
    public List<NoteInfo>  getRemindNoteInfo() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Every live reminder note of the current user, with or without a calendar time, in
        // database order.
        builder.where(NoteInfoDao.Properties.IsDel.eq(0),
                NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.IsRemind.eq(1));
        List<NoteInfo> list = builder.build().list();
        fixConfig(list);
        return list;
    }

    /**
     * 获取所有笔记
     * @return
     */
    public List<NoteInfo> getAllNoteInfo() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Live non-calendar notes, archived and secret ones included, in database order.
        builder.where(NoteInfoDao.Properties.IsDel.eq(0),
                NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.CalendarTime.le(0L));
        List<NoteInfo> list = builder.build().list();
        fixConfig(list);
        return list;
    }


    public List<NoteInfo> getNoteInfo() {
        return getNoteInfo(false);
    }

    /**
     * Main list: live, non-calendar, not archived notes of the current user, optionally without
     * secret notes, ordered by creation time or by the saved order depending on
     * KEY_DEFAULT_SORT_TYPE.
     */
    public List<NoteInfo> getNoteInfo(boolean noSecret) {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        Logger.trace("syncdata:userid:".concat(String.valueOf(userId)));
        synchronized (archiveType) {
            // Filled once; later calls reuse the same two values.
            if (archiveType.size() == 0) {
                archiveType.add(1);
                archiveType.add(3);
            }
        }
        boolean defaultSort = ConfigMng.getInstance().loadBooleanKey(KEY_DEFAULT_SORT_TYPE, false);
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();

        WhereCondition cond1 = NoteInfoDao.Properties.IsDel.eq(0);
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        WhereCondition cond3 = NoteInfoDao.Properties.CalendarTime.le(0L);
        // In SQL notIn never matches a NULL IsArchive, so the isNull alternative keeps notes that
        // never had the field set.
        WhereCondition cond4 = NoteInfoDao.Properties.IsArchive.notIn(archiveType);
        WhereCondition cond5 = NoteInfoDao.Properties.IsArchive.isNull();
        if (noSecret) {
            builder.where(cond1, NoteInfoDao.Properties.IsSecret.eq(0), cond2, cond3);
        } else {
            builder.where(cond1, cond2, cond3);
        }
        // whereOr adds one OR group that is ANDed with the conditions already set.
        builder.whereOr(cond5, cond4);
        List<NoteInfo> list;
        if (defaultSort) {
            builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            list = builder.build().list();
        } else {
            synchronized (sortLock) {
                // Reloads the saved order when none is in memory or it belongs to another user,
                // for example after an account switch.
                if (sortList == null || TypeUtil.parseLong(userId) != sortUser) {
                    initSort();
                }
                // Without a saved order the query sorts newest first and resortNoteList leaves
                // that order; with one, the query order is replaced entirely by the saved
                // positions.
                if (sortList == null) {
                    builder.orderDesc(NoteInfoDao.Properties.CreateTime);
                }
            }
            list = builder.build().list();
            resortNoteList(list);
        }
        Logger.trace("syncdata:before fix listsize:" + (list != null ? list.size() : -1));
        fixConfig(list);
        return list;
    }

    /**
     * Reorders the list in place by each note's index in sortList. Collections.sort is stable, so
     * notes with equal indices keep their query order. Example: sortList [30, 10, 20] maps 30 to
     * 0, 10 to 1 and 20 to 2, so notes fetched as 10, 20, 30 come out as 30, 10, 20.
     */
    private void resortNoteList(List<NoteInfo> noteList) {
        if (noteList != null) {
            synchronized (sortLock) {
                if (sortList != null) {
                    // Rebuilt from scratch on each call so ids dropped from sortList do not keep
                    // old positions.
                    sortMap.clear();
                    int index = 0;
                    for (Long id : sortList) {
                        sortMap.put(id, index++);
                    }
                    Collections.sort(noteList, new Comparator<NoteInfo>() {

                        long eLeft;
                        long eRight;
                        long iLeft;
                        long iRight;

                        @Override
                        public int compare(NoteInfo o1, NoteInfo o2) {
                            eLeft = o1.getNote_client_id();
                            eRight = o2.getNote_client_id();
                            iLeft = TypeUtil.parseInt(sortMap.get(eLeft));
                            iRight = TypeUtil.parseInt(sortMap.get(eRight));
                            return iLeft < iRight ? -1 : (iLeft == iRight) ? 0 : 1;
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取没有删除的笔记数量
     * @return
     */
    public long getNoteInfoCount() {
        // Counts every live note of the user, calendar, archived and secret ones included.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.IsDel.eq(0), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        long count = builder.buildCount().count();
        return count;
    }

    /**
     * 加密笔记总数
     * @return
     */
    public long getNoteEncryptCount() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();

        // Live notes flagged secret (IsSecret 1) for the current user.
        builder.where(NoteInfoDao.Properties.IsDel.eq(0), NoteInfoDao.Properties.IsSecret.eq(1), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        long count = builder.buildCount().count();
        return count;

    }

    /**
     * True when the current user has at least one live secret note.
     */
    public boolean hasEncryptNote() {
        return getNoteEncryptCount() > 0;
    }

    public List<NoteInfo> getNoteInfoByClassify(long noteClassId) {
        return getNoteInfoByClassify(noteClassId, false);
    }

    /**
     * Notes linked to one category through an inner join on the link table's Note_client_id.
     * Unlike getNoteInfo there is no IsDel or CalendarTime filter here; archived notes are
     * excluded the same way, and ordering follows the same rules.
     */
    public List<NoteInfo> getNoteInfoByClassify(long noteClassId, boolean noSecre) {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        synchronized (archiveType) {
            if (archiveType.size() == 0) {
                archiveType.add(1);
                archiveType.add(3);
            }
        }
        boolean defaultSort = ConfigMng.getInstance().loadBooleanKey(KEY_DEFAULT_SORT_TYPE, false);

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // The join condition limits results to links whose C_client_id is noteClassId.
        builder.join(NoteInfoOrClass.class, NoteInfoOrClassDao.Properties.Note_client_id).where(NoteInfoOrClassDao.Properties.C_client_id.eq(noteClassId));
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        WhereCondition cond3 = NoteInfoDao.Properties.IsArchive.notIn(archiveType);
        WhereCondition cond4 = NoteInfoDao.Properties.IsArchive.isNull();
        builder.where(cond2);
        if (noSecre) builder.where(NoteInfoDao.Properties.IsSecret.eq(0));
        builder.whereOr(cond3, cond4);
        List<NoteInfo> list;
        if (defaultSort) {
            builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            list = builder.build().list();
        } else {
            synchronized (sortLock) {
                if (sortList == null || TypeUtil.parseLong(userId) != sortUser) {
                    initSort();
                }
                if (sortList == null) {
                    builder.orderDesc(NoteInfoDao.Properties.CreateTime);
                }
            }
            list = builder.build().list();
            resortNoteList(list);
        }
        fixConfig(list);
        return list;
    }

    /**
     * 清除当前用户加密笔记的状态
     * @return 清除密码属性的笔记个数
     */
    public long clearAllPwdStatus() {
        // Clears IsSecret on every live secret note of the current user, one row at a time, and
        // returns how many were changed, or 0 when none were.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.IsDel.eq(0), NoteInfoDao.Properties.IsSecret.eq(1), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        List<NoteInfo> list = builder.build().list();

        if (list != null && list.size() > 0) {
            for (NoteInfo noteInfo : list) {
                noteInfo.setIsSecret(0);
                getNoteInfoDao().insertOrReplace(noteInfo);
            }
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * 获取需要上传的笔记
     */
    public List<NoteInfo> getNoteInfoByUp() {
        // Rows of the current user with IsUpload 0, deleted ones included, newest first;
        // syncNotesWithServer sorts them into delete, add and edit jobs.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.IsUpload.eq(0), NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        builder.orderDesc(NoteInfoDao.Properties.CreateTime);
        List<NoteInfo> list = builder.build().list();
        return list;
    }

    /**
     * 获取需要归档的笔记
     */
    public List<NoteInfo> getNoteInfoByArchiveUp() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Rows whose IsArchive is 2 or 3 and that already have a server NoteId; the sync sends 3
        // as archive and 2 as unarchive by testing NOTE_FLAG_ARCHIVE.
        WhereCondition cond = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        WhereCondition noteId = NoteInfoDao.Properties.NoteId.notEq(0);

        builder.whereOr(NoteInfoDao.Properties.IsArchive.eq(2), NoteInfoDao.Properties.IsArchive.eq(3));
        builder.where(cond, noteId);
        List<NoteInfo> list = builder.build().list();
        return list;
    }

    /**
     * 获取需要恢复的笔记
     */
    public List<NoteInfo> getNoteInfoByRecover() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // Rows flagged IsRecover 1 that already have a server NoteId.
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)), NoteInfoDao.Properties.NoteId.notEq(0), NoteInfoDao.Properties.IsRecover.eq(1));
        List<NoteInfo> list = builder.build().list();
        return list;
    }

    /**
     * 获取对应用户的笔记
     * @param userId
     * @return
     */
    public List<NoteInfo> getNoteInfoById(String userId) {
        // Every row of the given user, deleted ones included, in saved order when one exists,
        // otherwise newest first.
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong(userId) != sortUser) {
                initSort();
            }
            if (sortList == null) {
                builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            }
        }
        List<NoteInfo> list = builder.build().list();
        resortNoteList(list);
        return list;
    }

    public List<NoteInfo> getNoteInfoByGuest() {
        // Every guest row (user 0), deleted ones included, in saved order when one exists,
        // otherwise newest first; syncGuestNoteWithServer scans this list.
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong("0")));
        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong("0") != sortUser) {
                initSort();
            }
            if (sortList == null) {
                builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            }
        }
        List<NoteInfo> list = builder.build().list();
        resortNoteList(list);
        return list;
    }

    /**
     * 搜索笔记，默认是文字和标题。
     * @param text
     * @param showType 1:文字和标题，2：语音，3：图片，4：任务
     * @return
     */
    public List<NoteInfo> getNoteInfoByKey(String text, int showType) {
        // Searches live, non-secret, non-calendar notes of the current user; a NULL CalendarTime
        // also counts as non-calendar. showType 2 and 4 filter on note type, 3 keeps content whose
        // JSON images array starts with a quoted entry, and any value other than 1 to 4 adds no
        // filter.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond1 = NoteInfoDao.Properties.IsDel.eq(0);
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        WhereCondition cond3 = NoteInfoDao.Properties.IsSecret.eq(0);
        WhereCondition cond4 = NoteInfoDao.Properties.CalendarTime.le(0L);
        WhereCondition cond5 = NoteInfoDao.Properties.CalendarTime.isNull();

        builder.where(cond1, cond2, cond3);
        builder.whereOr(cond4, cond5);
        if (showType == 1) {
            // LIKE match on the precomputed ContentForSearch column; text is inserted as is, so %
            // and _ inside it keep their wildcard meaning.
            builder.where(NoteInfoDao.Properties.ContentForSearch.like("%" + text + "%"));
        } else if (showType == 2){
            builder.where(NoteInfoDao.Properties.Type.eq(2));
        } else if (showType == 3) {
            //{"titile":"title","images":["..."],"text":"...","letterId":1}
            builder.where(NoteInfoDao.Properties.Content.like("%images\":[\"%],\"letterId%"));
        } else if (showType == 4) {
            builder.where(NoteInfoDao.Properties.Type.eq(4));
        }

        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong(userId) != sortUser) {
                initSort();
            }
            if (sortList == null) {
                builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            }
        }
        List<NoteInfo> list = builder.build().list();
        // Results follow the saved order when one exists, else newest first.
        resortNoteList(list);
        fixConfig(list);
        return list;
    }

    /**
     * 搜索日历笔记
     * @param text
     * @param showType 1:文字和标题，2：语音，3：图片，4：任务
     * @return
     */
    public List<NoteInfo> getCalendarNoteInfoByKey(String text, int showType) {
        // Searches live non-secret notes that have a calendar time or a reminder, with the same
        // showType filters as getNoteInfoByKey, latest calendar time first; no saved order is
        // applied.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond1 = NoteInfoDao.Properties.IsDel.eq(0);
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        WhereCondition cond3 = NoteInfoDao.Properties.IsSecret.eq(0);
        WhereCondition cond4 = NoteInfoDao.Properties.CalendarTime.gt(0L);
        WhereCondition cond5 = NoteInfoDao.Properties.IsRemind.eq(1);

        builder.where(cond1, cond2, cond3);
        builder.whereOr(cond4, cond5);
        if (showType == 1) {
            builder.where(NoteInfoDao.Properties.ContentForSearch.like("%" + text + "%"));
        } else if (showType == 2){
            builder.where(NoteInfoDao.Properties.Type.eq(2));
        } else if (showType == 3) {
            //{"titile":"title","images":["..."],"text":"...","letterId":1}
            builder.where(NoteInfoDao.Properties.Content.like("%images\":[\"%],\"letterId%"));
        } else if (showType == 4) {
            builder.where(NoteInfoDao.Properties.Type.eq(4));
        }
        builder.orderDesc(NoteInfoDao.Properties.CalendarTime);

        List<NoteInfo> list = builder.build().list();
        fixConfig(list);
        return list;
    }


    /**
     * 添加图片数据
     * @param noteImages
     */
    public void addImageInfo(List<NoteInfoImage> noteImages) {
        // Insert-or-replace, also used elsewhere to persist deletion flags on existing rows.
        getNoteInfoImageDao().insertOrReplaceInTx(noteImages);
    }

    public void saveImageInfo(NoteInfoImage image) {
        getNoteInfoImageDao().insertOrReplaceInTx(image);
    }

    /**
     * 删除图片数据
     * @param noteClientID
     */
    public void delImageInfo(long noteClientID) {
        //"delete from NoteInfoImage where NOTE_CLIENT_ID = ?"
        WhereCondition  cond1 = NoteInfoImageDao.Properties.Note_client_id.eq(noteClientID);
        // Removes every image row of the note, deleted or not, in one statement.
        getNoteInfoImageDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除图片数据
     * @param noteClientIDs
     */
    public void delImageInfo(List<Long> noteClientIDs) {
        // Same bulk delete for several notes at once.
        WhereCondition cond1 = NoteInfoImageDao.Properties.Note_client_id.in(noteClientIDs);
        getNoteInfoImageDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the given entities by key.
     */
    public void delImageInfos(List<NoteInfoImage> noteImages) {
        getNoteInfoImageDao().deleteInTx(noteImages);
    }


    /**
     * 添加录音数据
     * @param noteVoices
     */
    public void addVoiceInfo(List<NoteInfoVoices> noteVoices) {
        // Insert-or-replace, also used to persist deletion flags on existing voice rows.
        getNoteInfoVoicesDao().insertOrReplaceInTx(noteVoices);
    }

    public void saveVoiceInfo(NoteInfoVoices voices) {
        getNoteInfoVoicesDao().insertOrReplaceInTx(voices);
    }

    /**
     * 删除录音数据
     * @param noteClientID
     */
    public void delVoiceInfo(long noteClientID) {
        WhereCondition cond1 = NoteInfoVoicesDao.Properties.Note_client_id.eq(noteClientID);
        // Removes every voice row of the note in one statement.
        getNoteInfoVoicesDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除录音数据
     * @param noteClientIDs
     */
    public void delVoiceInfo(List<Long> noteClientIDs) {
        WhereCondition cond1 = NoteInfoVoicesDao.Properties.Note_client_id.in(noteClientIDs);
        getNoteInfoVoicesDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除指定语音附件
     * @param noteVoices
     */
    public void delVoiceInfos(List<NoteInfoVoices> noteVoices) {
        // Deletes the given voice entities by key.
        getNoteInfoVoicesDao().deleteInTx(noteVoices);
    }

    /**
     * 根据笔记的ID获取语音的数据
     * @param noteClientId
     * @return
     */
    public List<NoteInfoVoices> getNoteInfoVoices(long noteClientId) {
        // All voice rows of the note, deleted ones included.
        QueryBuilder<NoteInfoVoices> builder = getNoteInfoVoicesDao().queryBuilder();
        builder.where(NoteInfoVoicesDao.Properties.Note_client_id.eq(noteClientId));
        List<NoteInfoVoices> list = builder.build().list();
        return  list;
    }


    /**
     * 添加笔记分类
     * @param noteInfoOrClass
     */
    public void addNoteInfoOrClass(List<NoteInfoOrClass> noteInfoOrClass) {
        // Insert-or-replace of note-category link rows.
        getNoteInfoOrClassDao().insertOrReplaceInTx(noteInfoOrClass);
    }

    /**
     * 删除笔记分类
     * @param noteInfoOrClass
     */
    public void delNoteInfoOrClass(List<NoteInfoOrClass> noteInfoOrClass) {
        // Deletes the given link entities by key.
        getNoteInfoOrClassDao().deleteInTx(noteInfoOrClass);
    }

    /**
     * 删除笔记分类
     * @param noteId
     */
    public void delNoteInfoOrClass(long noteId) {
        WhereCondition cond1 = NoteInfoOrClassDao.Properties.Note_client_id.eq(noteId);
        // Removes every category link of one note.
        getNoteInfoOrClassDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 获取标签下的笔记列表
     * @param classifyId
     * @return
     */
    public List<NoteInfoOrClass> getNoteInfoOrClass(long classifyId) {
        // Links for one category; each row names a note by client id.
        WhereCondition cond1 = NoteInfoOrClassDao.Properties.C_client_id.eq(classifyId);
        List<NoteInfoOrClass> list = getNoteInfoOrClassDao().queryBuilder().where(cond1).build().list();
        return list;
    }




    /**
     * 新增笔记
     * 上报笔记新增信息
     * @param type
     * @param clientId
     * @param isGuide
     * @param callBack
     */
    public void reportNoteSubmit(int type, long clientId, int isGuide, HttpApiCallBack<NoteInfoRs> callBack) {
        // Reports a new note without its body: is_sync 0 and no files, content or config, unlike
        // noteSubmit, which sends is_sync 1 with encrypted payloads. The TreeMap keeps parameter
        // keys in sorted order.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("type", type);
        param.put("client_id", clientId);
        param.put("is_guide", isGuide);
        param.put("is_sync", 0);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().noteSubmit(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }

    /**
     * 编辑笔记
     * 上报编辑笔记
     * @param noteId
     * @param type
     * @param clientId
     * @param callBack
     */
    public void reportNoteEditSubmit(long noteId, int type, long clientId, HttpApiCallBack<NoteInfoRs> callBack) {
        // Edit counterpart of reportNoteSubmit: note_id and client_id with is_sync 0 and no body.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("type", type);
        param.put("note_id", noteId);
        param.put("client_id", clientId);
        param.put("is_sync", 0);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().noteSubmit(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }


    /**
     * 新增笔记
     * @param type
     * @param files  文件 [{'path':"", size:""},...]
     * @param content  文本内容
     * @param config
     * @param classfyIds
     * @param isGuide
     * @param status
     * @param callBack
     */
    public void noteSubmit(int type, long clientId, String files, Object content, String config, List<Long> classfyIds, int isGuide, int status, HttpApiCallBack<NoteInfoRs> callBack) throws Exception{

        // Uploads a new note. files is the JSON file list and content is serialized to JSON; both,
        // and config when present, are AES-encrypted through AESUtil. A status of -1 omits the
        // status field and a null category list omits category_id. files must not be null, and
        // encoding or encryption errors surface as the declared Exception.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("type", type);
        param.put("client_id", clientId);
        param.put("files", AESUtil.getInstance().encrypt(files.getBytes("UTF8")));
        String conList = GsonUtil.getInstance().toJson(content);
        // Content bytes use the platform default charset here, while files and config are encoded
        // as UTF-8.
        param.put("content", AESUtil.getInstance().encrypt(conList.getBytes()));
        param.put("is_guide", isGuide);
        param.put("is_sync", 1);
        if (config != null) {
            param.put("config", AESUtil.getInstance().encrypt(config.getBytes("UTF8")));
        }
        if (status != -1) {
            param.put("status", status);
        }
        if (classfyIds != null) {
            param.put("category_id", classfyIds);
        }
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().noteSubmit(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }

    /**
     * 新增笔记
     * @param type
     * @param files  文件 [{'path':"", size:""},...]
     * @param content  文本内容
     * @param config
     * @param classfyIds
     * @param isGuide
     * @param callBack
     */
    public void noteSubmit(int type, long clientId, String files, Object content, String config, List<Long> classfyIds, int isGuide, HttpApiCallBack<NoteInfoRs> callBack) throws Exception{
        // Same upload with status -1, so no status field is sent.
        noteSubmit(type, clientId, files, content, config, classfyIds, isGuide, -1, callBack);
    }

    /**
     * 编辑笔记
     * @param type
     * @param files  文件 [{'path':"", size:""},...]
     * @param content  文本内容
     * @param config
     * @param classfyIds
     * @param callBack
     */
    public void noteEditSubmit(long noteId, int type, long clientId, String files, Object content, String config, List<Long> classfyIds, HttpApiCallBack<NoteInfoRs> callBack) throws Exception{

        // Same payload as noteSubmit plus note_id, without is_guide or status, sent to the edit
        // endpoint; content is encoded as UTF-8.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("type", type);
        param.put("note_id", noteId);
        param.put("client_id", clientId);
        param.put("files", AESUtil.getInstance().encrypt(files.getBytes("UTF8")));
        String conList = GsonUtil.getInstance().toJson(content);
        param.put("content", AESUtil.getInstance().encrypt(conList.getBytes("UTF8")));
        param.put("is_sync", 1);
        if (config != null) {
            param.put("config", AESUtil.getInstance().encrypt(config.getBytes("UTF8")));
        }
        if (classfyIds != null) {
            param.put("category_id", classfyIds);
        }
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().noteEditSubmit(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }

    /**
     * 删除笔记文件，包括图片和语音文件
     * @param noteId
     * @param files  文件 path
     * @param callBack
     */
    public void noteDelFile(long noteId, Object files, HttpApiCallBack<Object> callBack) {

        // files is sent unencrypted under the content key.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        param.put("content", files);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().noteDelFile(param, param), new HttpSubscriber<Object>(callBack));
    }


    /**
     * 上报笔记排序
     * @param sort
     * @param callBack
     */
    public void uploadSort(List<Long> sort, HttpApiCallBack<NoteSortResult> callBack) {
        // The whole id list goes under the note_id key.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", sort);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().uploadSort(param, param), new HttpSubscriber<NoteSortResult>(callBack));
    }

    /**
     * 笔记置顶
     * @param noteId
     * @param callBack
     * @deprecated
     */
    @Deprecated
    public void clickTopNote(Object noteId, HttpApiCallBack<BaseInfoRs> callBack) {
        // note_id is passed as given, whether a single id or a list.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().clickTopNote(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 笔记排序
     * @param noteId
     * @param sort
     * @param callBack
     */
    public void sortNote(Object noteId, Object sort, HttpApiCallBack<NoteSortInfoRs> callBack) {
        // Sends one note id with its sort value.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        param.put("sort", sort);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().sortNote(param, param), new HttpSubscriber<NoteSortInfoRs>(callBack));
    }

    /**
     * 笔记设置分类
     * @param noteId
     * @param categoryId
     * @param callBack
     */
    public void setClasslfy(Object noteId, Object categoryId, HttpApiCallBack<BaseInfoRs> callBack) {
        // Sends the note id and category id as given.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        param.put("category_id", categoryId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().setClasslfy(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 删除笔记
     * @param noteId
     * @param callBack
     */
    public void delNoteInfo(Object noteId, HttpApiCallBack<BaseInfoRs> callBack) {
        // Server-side delete; the sync passes the list of server ids collected by
        // prepareDeleteNoteInfos.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().delNoteInfo(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 恢复笔记
     * @param content
     * @param callBack
     */
    public void recoverNote(Object content, HttpApiCallBack<BaseInfoRs> callBack) {
        // The sync passes a list of SubmitModel entries, each with a note_id and a status.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("content", content);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().recoverNote(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 彻底删除笔记
     * @param noteId
     * @param callBack
     */
    public void realDeleteNote(Object noteId, HttpApiCallBack<BaseInfoRs> callBack) {
        // Permanent server-side delete; the sync removes the local rows only after this succeeds.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().realDeleteNote(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 获取banner
     * @param callBack
     */
    public void getBanner(HttpApiCallBack<BannerInfoRs> callBack) {
        // Sends an empty parameter map.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getBanner(param, param), new HttpSubscriber<BannerInfoRs>(callBack));
    }

    /**
     * 获取广告列表，不包含已关闭的除非 includeClosed 为 true
     * @param includeClosed
     */
    public List<NoteInfoAd> getNoteInfoAd(boolean includeClosed) {
        // Without includeClosed only ads with IsClose 0 are returned.
        QueryBuilder<NoteInfoAd> builder = getNoteInfoAdDao().queryBuilder();
        if (!includeClosed) {
            WhereCondition cond1 = NoteInfoAdDao.Properties.IsClose.eq(0);
            builder.where(cond1);
        }
        List<NoteInfoAd> list = builder.build().list();
        return list;
    }

    /**
     * Insert-or-replace for a batch of ads.
     */
    public void addNoteInfoAds(List<NoteInfoAd> noteInfoAd) {
        getNoteInfoAdDao().insertOrReplaceInTx(noteInfoAd);
    }

    /**
     * Insert-or-replace for a single ad.
     */
    public void addNoteInfoAds(NoteInfoAd noteInfoAd) {
        getNoteInfoAdDao().insertOrReplaceInTx(noteInfoAd);
    }

    /**
     * Deletes one ad row by key.
     */
    public void delNoteInfoAd(Long adId) {
        getNoteInfoAdDao().deleteByKey(adId);
    }

    /**
     * 删除笔记广告
     * @param adIds
     */
    public void delNoteInfoAds(List<Long> adIds) {
        // Bulk delete by ad id in one statement.
        WhereCondition cond1 = NoteInfoAdDao.Properties.Id.in(adIds);
        getNoteInfoAdDao().queryBuilder().where(cond1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 笔记引导信息
     * @param callBack
     */
    public void getNoteInfoGuide(HttpApiCallBack<NoteGuideInfoRs> callBack) {
        // Sends an empty parameter map.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getNoteInfoGuide(param, param), new HttpSubscriber<NoteGuideInfoRs>(callBack));
    }

    /**
     * 获取笔记基础信息
     * @param status 为 0 或 3 时附带 sync_time
     * @param start
     * @param limit
     * @param callBack
     */
    public void getNoteInfoList(int status, int start, int limit, HttpApiCallBack<NoteInfoRs> callBack) {
        // For status 0 or 3 adds sync_time: 0 on a launch right after an app update, otherwise the
        // per-user value stored under KEY_NOTE_SYNC_KEY, which is 0 when none was stored. Other
        // statuses send no sync_time.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("status", status);
        param.put("start", start);
        param.put("limit", limit);
        if (status == 0 || status == 3) {
            if (ConfigMng.getIsUpdateLaunch()) {
                param.put("sync_time", 0L);
            } else {
                long sync_time = SharePreferenceUtils.getLongPreferenceByUser(getAppContext(), KEY_NOTE_SYNC_KEY, 0L);
                param.put("sync_time", sync_time);
            }
        }
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getNoteInfoList(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }


    /**
     * 获取笔记的某个标签相关信息
     * @param noteId
     * @param classifyId
     * @return
     */
    public List<NoteInfoOrClass>  getNoteInfoOrClassByNoteClientId(long noteId, long classifyId) {
        // Link rows tying one note to one category; an empty list when the note is not in it.
        WhereCondition cond1 = NoteInfoOrClassDao.Properties.Note_client_id.eq(noteId);
        WhereCondition cond2 = NoteInfoOrClassDao.Properties.C_client_id.eq(classifyId);
        List<NoteInfoOrClass> list = getNoteInfoOrClassDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }

    /**
     * 获取笔记的某个标签相关信息
     * @param noteId
     * @param classifyIds
     * @return
     */
    public List<NoteInfoOrClass>  getNoteInfoOrClassByNoteClientId(long noteId, List<Long> classifyIds) {
        // Link rows tying one note to any of the given categories.
        WhereCondition cond1 = NoteInfoOrClassDao.Properties.Note_client_id.eq(noteId);
        WhereCondition cond2 = NoteInfoOrClassDao.Properties.C_client_id.in(classifyIds);
        List<NoteInfoOrClass> list = getNoteInfoOrClassDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }

    /**
     * Sets categoryIds from the note's linked categories: "[]" when there are none, null when any
     * category still has id 0, otherwise the JSON list of ids such as "[5,9]". The sync reads null
     * as no category_id to send and a JSON array as the list to send.
     */
    public void makeNoteInfoClassifyServerIds(NoteInfo noteInfo) {
        // Forces the to-many relation to reload so links changed since the last read are seen.
        noteInfo.resetNoteClasslfyInfoList();
        List<NoteClasslfyInfo> info1List = noteInfo.getNoteClasslfyInfoList();
        if (info1List == null || info1List.size() == 0){
            noteInfo.setCategoryIds("[]");
            return;
        }
        boolean hasIdNull = false;
        List<Long> serverIds = new ArrayList<>();
        for (NoteClasslfyInfo classfyInfo : info1List) {
            // One category still at id 0 is enough to give up on the whole list.
            if (classfyInfo.getId() == 0) {
                hasIdNull = true;
                break;
            }
            serverIds.add(classfyInfo.getId());
        }
        if (hasIdNull) {
            noteInfo.setCategoryIds(null);
            return;
        }
        noteInfo.setCategoryIds(GsonUtil.getInstance().toJson(serverIds));
    }

    /**
     * Pushes the current user's pending local changes. Job counts are added to syncMissions before
     * anything is sent: one for the deletion batch, one per added note, one per edited note, two
     * for archive changes, one for recoveries and one for permanent deletions. Every finished job
     * calls finishATask, and when the count reaches zero the callback gets success or the ret
     * passed by the last job to finish.
     */
    public void syncNotesWithServer(ISyncCallback callback)
    {
        // A call made during a sync is dropped without calling its callback.
        if (isSyncing) {
            Logger.e(TAG, "Note still syncing");
            return;
        }

        isSyncing = true;

        syncRet = 0;
        // Runs the scan and the job launch on the Bolts background executor, off the calling
        // thread.
        Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
            @Override
            protected Boolean runBackground(Void v) {
                List<NoteInfo> noteInfoList = getNoteInfoByUp();
                List<NoteInfo> delList = new ArrayList<NoteInfo>();
                List<NoteInfo> upList = new ArrayList<NoteInfo>();
                List<NoteInfo> addList = new ArrayList<NoteInfo>();

                List<NoteInfo> noteInfoArchiveList = getNoteInfoByArchiveUp();
                List<NoteInfo> noteInfoRecoverList = getNoteInfoByRecover();
                List<NoteInfo> noteInfoRealDeleteList = getRealDeleteNoteInfos();
                ConfigInfo configInfo = NoteCore.getInstance().getAdModule().getCurrProConfig();
                // Recycle window in days: the pro or free value from the current ad config, or 7
                // when no config is loaded.
                int daysByUserRecycle = 0;
                if (configInfo != null) {
                    if (isProUser()) {
                        daysByUserRecycle = TypeUtil.parseInt(configInfo.getPro_recycle());
                    } else {
                        daysByUserRecycle = TypeUtil.parseInt(configInfo.getFree_recycle());
                    }
                } else {
                    daysByUserRecycle = 7;
                }
                // Sorts each pending row: deleted and synced goes to delList; deleted, never
                // synced and older than the window is removed locally at once; deleted, never
                // synced and inside the window is left alone; live without a server id goes to
                // addList; live with one goes to upList. Example: a 7-day window is 604,800,000
                // ms, so an unsynced note deleted 8 days ago is removed here.
                for (NoteInfo noteInfo : noteInfoList) {
                    if (noteInfo.getIsDel() == 1) {
                        if (noteInfo.getNoteId() > 0) {//已同步过的删掉
                            delList.add(noteInfo);
                        } else if (noteInfo.getIsDel() == 1 && (System.currentTimeMillis() - noteInfo.getDeleteTime()) > (1000L * 60 * 60 * 24 * daysByUserRecycle)) {//未同步过且删除时间超过回收天数的物理删除
                            delNoteInfo(noteInfo.getNote_client_id());
                        }
                    } else {
                        if (noteInfo.getNoteId() <= 0) {
                            addList.add(noteInfo);
                        } else {
                            upList.add(noteInfo);
                        }
                    }
                }

                // Deletions go out as a single batch and count as one job, while adds and edits
                // count one job per note.
                if (delList.size() > 0) {
                    syncMissions.incrementAndGet();
                }
                if (addList.size() > 0) {
                    syncMissions.addAndGet(addList.size());
                }
                if (upList.size() > 0) {
                    syncMissions.addAndGet(upList.size());
                }

                // Counted as two because the archive branch always finishes twice, once for the
                // archive side and once for the unarchive side, even when one side is empty.
                if (noteInfoArchiveList.size() > 0) {
                    syncMissions.addAndGet(2);
                }
                if (noteInfoRecoverList.size() > 0) {
                    syncMissions.addAndGet(1);
                }
                if (noteInfoRealDeleteList.size() > 0) {
                    syncMissions.addAndGet(1);
                }

                // With nothing to do, the callback fires at once with success and isSyncing is
                // cleared.
                if (syncMissions.get() == 0) {
                    checkSyncTaskFinish(0, callback, null);
                } else {
                    // All jobs start only inside this callback, whatever result code it carries;
                    // the fetched user info is not used here.
                    NoteCore.getInstance().getUserModule().getUserInfoWeb(new HttpApiCallBack<UserInfoRs>(null) {

                        @Override
                        public void onResult(int resultCode, String errMsg, UserInfoRs userInfoRs) {

                            if (delList.size() > 0) {
                                final List<Long> noteIds = new ArrayList<>();
                                final List<Long> clientIds = new ArrayList<>();
                                // Marks the rows deleted locally, flags their images and voices
                                // deleted and saves them all, collecting server ids into noteIds.
                                NoteCore.getInstance().getNoteModule().prepareDeleteNoteInfos(delList, noteIds, clientIds);
                                // Listeners hear about the deletions before the server request is
                                // made.
                                callbackListener(new ListenerCallable<NoteJNIListener>() {
                                    @Override
                                    public void call(NoteJNIListener listener) throws Exception {
                                        listener.onDelNoteInfos(delList);
                                    }
                                });
                                for (NoteInfo delInfo : delList) {
                                    NoteCore.getInstance().getNoteSubmitModule().checkDeleteFiles(delInfo, false);
                                }
                                if (noteIds.size() > 0) {
                                    delNoteInfo(noteIds, new HttpApiCallBack<BaseInfoRs>(null) {
                                        @Override
                                        public void onResult(int resultCode, String errMsg, BaseInfoRs baseInfoRs) {
                                            // Only a successful response marks the batch uploaded;
                                            // on failure the rows keep IsUpload 0 from
                                            // prepareDeleteNoteInfos and are picked up again by
                                            // the next sync.
                                            if (resultCode == 0) {
                                                for (NoteInfo delInfo : delList) {
                                                    delInfo.setIsUpload(1);
                                                }
                                                NoteCore.getInstance().getNoteModule().saveNoteInfos(delList);
                                            } else {
                                                syncRet = resultCode;
                                                TagCrashError.reportError("/note/delete return:" + errMsg + RestLogger.getLog("/note/delete"));
                                            }
                                            finishATask(syncRet, callback);
                                        }
                                    });
                                } else {
                                    for (NoteInfo delInfo : delList) {
                                        delInfo.setIsUpload(1);
                                    }
                                    NoteCore.getInstance().getNoteModule().saveNoteInfos(delList);
                                    finishATask(syncRet, callback);
                                }
                            }

                            // Each new note first has its attachment rows reconciled by
                            // prepareUpdateData, then its files go through submitFileIfNeed; the
                            // note itself is submitted only from that callback.
                            if (addList.size() > 0) {
                                for (final NoteInfo noteInfo : addList) {
                                    try {
                                        NoteCore.getInstance().getNoteModule().prepareUpdateData(noteInfo);
                                        NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(noteInfo, new SubmitCallback() {

                                            @Override
                                            public void onSyncSuccess(Object loadData) {
                                                // A negative value from the file step ends the job
                                                // without submitting and without changing syncRet.
                                                int ret = TypeUtil.parseInt(loadData);
                                                if (ret < 0) {
                                                    finishATask(syncRet, callback);
                                                    return;
                                                }
                                                // A null categoryIds means the server ids were not
                                                // all known last time; they are computed again, and
                                                // if still null no category_id is sent.
                                                if (noteInfo.getCategoryIds() == null) {
                                                    NoteCore.getInstance().getNoteModule().makeNoteInfoClassifyServerIds(noteInfo);
                                                }
                                                List<Long> serverIds = null;
                                                if (noteInfo.getCategoryIds() != null) {
                                                    // A value that is not a JSON array is replaced by
                                                    // "[]" and no categories are sent.
                                                    if (noteInfo.getCategoryIds().startsWith("[")) {
                                                        serverIds = GsonUtil.getInstance().fromJson(noteInfo.getCategoryIds(), new TypeToken<List<Long>>(){}.getType());
                                                    } else {
                                                        noteInfo.setCategoryIds("[]");
                                                    }
                                                }

                                                // Stays 0 until the server confirms, so a note whose
                                                // submit fails is found again by the next sync.
                                                noteInfo.setIsUpload(0);
                                                final ArrayList<FileInfo> files = new ArrayList<>();
                                                // getSubmitContent rereads the note row, builds the
                                                // body with server URLs and appends uploaded
                                                // attachments to files.
                                                Object conList = NoteCore.getInstance().getNoteModule().getSubmitContent(noteInfo.getType(), noteInfo.getNote_client_id(), files);
                                                String config = noteInfo.getConfig();
                                                String fileList = GsonUtil.getInstance().toJson(files);
                                                if (conList != null) {
                                                    int status = -1;
                                                    // Calendar notes are submitted with status 3; other
                                                    // notes send no status.
                                                    if (noteInfo.getCalendarTime() > 0) {
                                                        status = 3;
                                                    }
                                                    try {
                                                        NoteCore.getInstance().getNoteModule().noteSubmit(noteInfo.getType(),
                                                                noteInfo.getNote_client_id(),
                                                                fileList,
                                                                conList,
                                                                config,
                                                                serverIds,
                                                                0,
                                                                status,
                                                                new HttpApiCallBack<NoteInfoRs>(null) {
                                                                    @Override
                                                                    public void onResult(int resultCode, String errMsg, NoteInfoRs noteInfoRs) {
                                                                        // On success the server id and update time are
                                                                        // stored, the note is marked uploaded, and the
                                                                        // update time is also written to
                                                                        // app_note_update_time and committed synchronously.
                                                                        if (resultCode == 0) {
                                                                            NoteInfos noteInfos = noteInfoRs.getNote();
                                                                            noteInfo.setNoteId(noteInfos.getId());
                                                                            noteInfo.setUpdateTime(noteInfos.getUpdate_time());
                                                                            noteInfo.setIsUpload(1);
                                                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                                            ConfigMng.getInstance().saveLongKey("app_note_update_time",
                                                                                    noteInfos.getUpdate_time());
                                                                            ConfigMng.getInstance().commitSync();
                                                                        } else if (resultCode != -2002 && resultCode != -2003) {
                                                                            syncRet = resultCode;
                                                                            TagCrashError.reportError("/note/submit return:" + errMsg + RestLogger.getLog("/note/submit"));
                                                                        }
                                                                        finishATask(syncRet, callback);
                                                                    }
                                                                });
                                                    } catch (Exception e) {
                                                        TagCrashError.reportError("something wrong with noteSubmit method:" + e.toString());
                                                        finishATask(syncRet, callback);
                                                    }
                                                } else {
                                                    finishATask(syncRet, callback);
                                                }
                                            }

                                            @Override
                                            public void onSyncFail(int errCode) {
                                                syncRet = errCode;
                                                finishATask(syncRet, callback);
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A failure before the submit is reported together with
                                        // the note's content and config, both encrypted, and the
                                        // job ends with -1.
                                        e.printStackTrace();
                                        if (noteInfo != null) {
                                            try {
                                                String content = "";
                                                String config = "";
                                                content = (noteInfo.getContent() != null) ? AESUtil.getInstance().encrypt(noteInfo.getContent().getBytes("UTF8")) : "";
                                                config = (noteInfo.getConfig() != null) ? AESUtil.getInstance().encrypt(noteInfo.getConfig().getBytes("UTF8"))  : "";
                                                TagCrashError.reportError("something wrong with prepare method:" + e.getMessage() + "+-+-+-+" + content + "+-+-+-+" + config);
                                            } catch (Exception e1) {
                                                e.printStackTrace();
                                                TagCrashError.reportError("something wrong with prepare method:" + e.toString() + e1.toString());
                                            }
                                        } else {
                                            TagCrashError.reportError("something wrong with prepare method:" + e.toString() + e.toString());
                                        }
                                        syncRet = -1;
                                        finishATask(syncRet, callback);
                                    }
                                }
                            }

                            // Same flow as adds, plus checkDeleteFiles with true before the files
                            // step, and the edit endpoint called with the existing NoteId.
                            if (upList.size() > 0) {
                                for (final NoteInfo noteInfo : upList) {
                                    try {
                                        NoteCore.getInstance().getNoteModule().prepareUpdateData(noteInfo);
                                        NoteCore.getInstance().getNoteSubmitModule().checkDeleteFiles(noteInfo, true);
                                        NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(noteInfo, new SubmitCallback() {

                                            @Override
                                            public void onSyncSuccess(Object loadData) {
                                                // 如果有分类，检查分类是否在服务器产生了ID
                                                if (noteInfo.getCategoryIds() == null) {
                                                    NoteCore.getInstance().getNoteModule().makeNoteInfoClassifyServerIds(noteInfo);
                                                }
                                                List<Long> serverIds = null;
                                                if (noteInfo.getCategoryIds() != null) {
                                                    if (noteInfo.getCategoryIds().startsWith("[")) {
                                                        serverIds = GsonUtil.getInstance().fromJson(noteInfo.getCategoryIds(), new TypeToken<List<Long>>(){}.getType());
                                                    } else {
                                                        noteInfo.setCategoryIds("[]");
                                                    }
                                                }

                                                noteInfo.setIsUpload(0);
                                                ArrayList<FileInfo> files = new ArrayList<>();
                                                Object conList = NoteCore.getInstance().getNoteModule().getSubmitContent(noteInfo.getType(), noteInfo.getNote_client_id(), files);
                                                String config = noteInfo.getConfig();
                                                String fileList = GsonUtil.getInstance().toJson(files);

                                                if (conList != null) {
                                                    try {
                                                        NoteCore.getInstance().getNoteModule().noteEditSubmit(noteInfo.getNoteId(),
                                                                noteInfo.getType(),
                                                                noteInfo.getNote_client_id(),
                                                                fileList,
                                                                conList,
                                                                config,
                                                                serverIds,
                                                                new HttpApiCallBack<NoteInfoRs>(null) {
                                                                    @Override
                                                                    public void onResult(int resultCode, String errMsg, NoteInfoRs noteInfoRs) {
                                                                        if (resultCode == 0) {
                                                                            NoteInfos noteInfos = noteInfoRs.getNote();
                                                                            noteInfo.setNoteId(noteInfos.getId());
                                                                            noteInfo.setUpdateTime(noteInfos.getUpdate_time());
                                                                            noteInfo.setIsUpload(1);
                                                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                                            ConfigMng.getInstance().saveLongKey("app_note_update_time",
                                                                                    noteInfos.getUpdate_time());
                                                                            ConfigMng.getInstance().commitSync();
                                                                        } else {
                                                                            // Every nonzero code is recorded here; the add
                                                                            // path's exemptions do not apply to edits.
                                                                            syncRet = resultCode;
                                                                            TagCrashError.reportError("/note/update return:" + errMsg + RestLogger.getLog("/note/update"));
                                                                        }
                                                                        finishATask(syncRet, callback);
                                                                    }
                                                                });
                                                        // Returns so the job is finished only by the request
                                                        // callback; an exception thrown by the call falls
                                                        // through to the finishATask below.
                                                        return;
                                                    } catch (Exception e) {
                                                        TagCrashError.reportError("something wrong with noteEditSubmit method:" + e.toString());
                                                    }
                                                }
                                                finishATask(syncRet, callback);
                                            }

                                            @Override
                                            public void onSyncFail(int errCode) {
                                                syncRet = errCode;
                                                finishATask(syncRet, callback);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (noteInfo != null) {
                                            try {
                                                String content = "";
                                                String config = "";
                                                content = (noteInfo.getContent() != null) ? AESUtil.getInstance().encrypt(noteInfo.getContent().getBytes("UTF8")) : "";
                                                config = (noteInfo.getConfig() != null) ? AESUtil.getInstance().encrypt(noteInfo.getConfig().getBytes("UTF8"))  : "";
                                                TagCrashError.reportError("something wrong with prepare method:" + e.getMessage() + "+-+-+-+" + content + "+-+-+-+" + config);
                                            } catch (Exception e1) {
                                                e.printStackTrace();
                                                TagCrashError.reportError("something wrong with prepare method:" + e.toString() + e1.toString());
                                            }
                                        } else {
                                            TagCrashError.reportError("something wrong with prepare method:" + e.toString() + e.toString());
                                        }
                                        syncRet = -1;
                                        finishATask(syncRet, callback);
                                    }
                                }
                            }

                            // Splits pending archive rows by the NOTE_FLAG_ARCHIVE bit: value 3
                            // goes to archiveIds and value 2 to unArchiveIds.
                            if (noteInfoArchiveList.size() > 0) {
                                List<Long> archiveIds = new ArrayList<>();
                                List<Long> unArchiveIds = new ArrayList<>();
                                for (NoteInfo info : noteInfoArchiveList) {
                                    if ((info.getIsArchive() & NoteModule.NOTE_FLAG_ARCHIVE) > 0) {
                                        archiveIds.add(info.getNoteId());
                                    }
                                }
                                for (NoteInfo info : noteInfoArchiveList) {
                                    if ((info.getIsArchive() &NoteModule.NOTE_FLAG_ARCHIVE) == 0) {
                                        unArchiveIds.add(info.getNoteId());
                                    }
                                }
                                if (archiveIds.size() > 0) {
                                    // On success the rows are reloaded through the archive module
                                    // and saved with IsArchive 1; the job finishes with 0 whatever
                                    // the response.
                                    NoteCore.getInstance().getNoteArchiveModule().setArchiveNote(archiveIds, 1, new HttpApiCallBack<BaseInfoRs>(null) {
                                        @Override
                                        public void onResult(int resultCode, String errMsg, BaseInfoRs baseInfoRs) {
                                            if (resultCode == 0) {
                                                List<NoteInfo>  needSaveList = NoteCore.getInstance().getNoteArchiveModule().getArchiveList(archiveIds);
                                                for (NoteInfo info : needSaveList) {
                                                    info.setIsArchive(1);
                                                }
                                                saveNoteInfos(needSaveList);
                                            }
                                            finishATask(0, callback);
                                        }
                                    });
                                } else {
                                    // An empty side still finishes its job so the two counted jobs
                                    // are both consumed.
                                    finishATask(0, callback);
                                }
                                if (unArchiveIds.size() > 0) {
                                    // Mirror of the archive side: rows are saved with IsArchive 0
                                    // on success, and the job finishes with 0 either way.
                                    NoteCore.getInstance().getNoteArchiveModule().setArchiveNote(unArchiveIds, 0, new HttpApiCallBack<BaseInfoRs>(null) {
                                        @Override
                                        public void onResult(int resultCode, String errMsg, BaseInfoRs baseInfoRs) {
                                            if (resultCode == 0) {
                                                List<NoteInfo>  needSaveList = NoteCore.getInstance().getNoteArchiveModule().getArchiveList(unArchiveIds);
                                                for (NoteInfo info : needSaveList) {
                                                    info.setIsArchive(0);
                                                }
                                                saveNoteInfos(needSaveList);
                                            }
                                            finishATask(0, callback);
                                        }
                                    });
                                } else {
                                    finishATask(0, callback);
                                }
                            }

                            if (noteInfoRecoverList.size() > 0) {
                                List<SubmitModel> submitModels = new ArrayList<>();
                                for (NoteInfo info : noteInfoRecoverList) {
                                    // Rows without a server id are skipped; when none remain the
                                    // job still finishes with 0.
                                    if (info.getNoteId() == 0) {
                                        continue;
                                    }
                                    SubmitModel submitModel = new SubmitModel();
                                    submitModel.note_id = info.getNoteId();
                                    // Calendar notes are restored with status 3 and all others
                                    // with 0, as in the add path.
                                    if (info.getCalendarTime() > 0) {
                                        submitModel.status = 3;
                                    } else {
                                        submitModel.status = 0;
                                    }
                                    submitModels.add(submitModel);
                                }
                                if (submitModels.size() > 0) {
                                    NoteModule.this.recoverNote(submitModels, new HttpApiCallBack<BaseInfoRs>(null) {
                                        @Override
                                        public void onResult(int resultCode, String errMsg, BaseInfoRs baseInfoRs) {
                                            // On success every recovered row gets IsRecover 0 and
                                            // the list is saved.
                                            if (resultCode == 0) {
                                                for (NoteInfo info : noteInfoRecoverList) {
                                                    info.setIsRecover(0);
                                                    NoteCore.getInstance().getNoteModule().saveNoteInfos(noteInfoRecoverList);
                                                }
                                                finishATask(0, callback);
                                            } else {
                                                syncRet = resultCode;
                                                TagCrashError.reportError("/v1/note/recover return:" + errMsg + RestLogger.getLog("/v1/note/recover"));
                                                finishATask(syncRet, callback);
                                            }
                                        }
                                    });
                                } else {
                                    finishATask(0, callback);
                                }
                            }

                            // Server ids go to realDeleteNote and the client ids are removed
                            // locally with delNoteInfos after it succeeds; when no row has a
                            // server id, the local rows are removed without a request.
                            if (noteInfoRealDeleteList.size() > 0) {
                                List<Long> realDeleteNoteId = new ArrayList<>();
                                List<Long> clientIds = new ArrayList<>();
                                for (NoteInfo info : noteInfoRealDeleteList) {
                                    if (info.getNoteId() != 0) {
                                        realDeleteNoteId.add(info.getNoteId());
                                    }
                                    if (info.getNote_client_id() != null) {
                                        clientIds.add(info.getNote_client_id());
                                    }
                                }
                                if (realDeleteNoteId.size() > 0) {

                                    NoteModule.this.realDeleteNote(realDeleteNoteId, new HttpApiCallBack<BaseInfoRs>(null) {
                                        @Override
                                        public void onResult(int resultCode, String errMsg, BaseInfoRs baseInfoRs) {
                                            if (resultCode == 0) {
                                                delNoteInfos(clientIds);
                                                finishATask(0, callback);
                                            } else {
                                                syncRet = resultCode;
                                                TagCrashError.reportError("/note/realDelete return:" + errMsg + RestLogger.getLog("/note/realDelete"));
                                                finishATask(syncRet, callback);
                                            }
                                        }
                                    });
                                } else {
                                    delNoteInfos(clientIds);
                                    finishATask(0, callback);
                                }
                            }
                        }
                    });
                }
                // The task result is not used; completion is reported only through callback.
                return null;
            }
        });
    }

    /**
     * Parses the content JSON into contentObject by type: 4 gives a List of NTaskInfo, 1 and 3 an
     * ImageTextNote, 2 a List of VoicesNote. Other types leave contentObject as it was; a parse
     * error is logged and also leaves it as it was, which is why callers check it for null.
     */
    public void makeNoteContentObject(NoteInfo noteInfo) {
        try {
            if (noteInfo.getType() == 4) {
                noteInfo.contentObject = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {
                }.getType());
            }else if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
                noteInfo.contentObject = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>() {
                }.getType());
            } else if (noteInfo.getType() == 2) {
                noteInfo.contentObject = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<VoicesNote>>() {
                }.getType());
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Logger.e(TAG, "makeNoteContent json decode error");
        }
    }


    /**
     * Live image rows of a note (IsDel 0).
     */
    public List<NoteInfoImage> getNoteImageListByClientId(long noteClientId) {
        WhereCondition cond1 = NoteInfoImageDao.Properties.Note_client_id.eq(noteClientId);
        WhereCondition cond2 = NoteInfoImageDao.Properties.IsDel.eq(0);
        List<NoteInfoImage> list = getNoteInfoImageDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }
    /**
     * Live voice rows of a note (IsDel 0).
     */
    public List<NoteInfoVoices> getNoteVoiceListByClientId(long noteClientId) {
        WhereCondition cond1 = NoteInfoVoicesDao.Properties.Note_client_id.eq(noteClientId);
        WhereCondition cond2 = NoteInfoVoicesDao.Properties.IsDel.eq(0);
        List<NoteInfoVoices> list = getNoteInfoVoicesDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }
    /**
     * Image rows of a note flagged deleted (IsDel 1).
     */
    public List<NoteInfoImage> getDelNoteImageListByClientId(long noteClientId) {
        WhereCondition cond1 = NoteInfoImageDao.Properties.Note_client_id.eq(noteClientId);
        WhereCondition cond2 = NoteInfoImageDao.Properties.IsDel.eq(1);
        List<NoteInfoImage> list = getNoteInfoImageDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }
    /**
     * Voice rows of a note flagged deleted (IsDel 1).
     */
    public List<NoteInfoVoices> getDelNoteVoiceListByClientId(long noteClientId) {
        WhereCondition cond1 = NoteInfoVoicesDao.Properties.Note_client_id.eq(noteClientId);
        WhereCondition cond2 = NoteInfoVoicesDao.Properties.IsDel.eq(1);
        List<NoteInfoVoices> list = getNoteInfoVoicesDao().queryBuilder().where(cond1, cond2).build().list();
        return list;
    }

    /**
     * Stores a search string the caller has already built.
     */
    public void makeNoteContentForSearch(NoteInfo noteInfo, String searchContent) {
        noteInfo.setContentForSearch(searchContent);
    }


    /**
     * Matches an opening anchor tag with any attributes, or a closing anchor tag.
     */
    public static final String searchHerfDel = "<a[^>]*>|</a>";
    /**
     * Lookbehind that requires a tag before the match, then takes text up to the next < or >.
     */
    public static final String searchRegexHead = "(?<=<[^>]*>)(.[^<>]*)?";
    /**
     * Text up to, but not including, the next tag.
     */
    public static final String searchRegexFoot = "(.[^<>]*)?(?=<[^>]*>)";
    /**
     * Extracts the value after "title":" in JSON text, ending before the last quote that comes
     * before the next comma.
     */
    public static final String searchRegexGetTitle = "(?<=\"title\":\").[^,]*(?=\")";
    /**
     * Same extraction for the value after "text":".
     */
    public static final String searchRegexGetText = "(?<=\"text\":\").[^,]*(?=\")";
    /**
     * Same extraction for the value after "description":".
     */
    public static final String searchRegexGetDesc = "(?<=\"description\":\").[^,]*(?=\")";


    /**
     * Builds ContentForSearch, the column searched by showType 1: the config title on its own
     * line, then each task text per line for task notes, the description for image-text notes, or
     * each voice text per line for voice notes. Content that cannot be parsed stores an empty
     * string. Example: title T with tasks a and b gives "T\na\nb\n".
     */
    public void makeNoteContentForSearch(NoteInfo noteInfo) {
        makeNoteContentObject(noteInfo);
        if (noteInfo.contentObject == null) {
            noteInfo.setContentForSearch("");
            return;
        }
        if (noteInfo.mNoteConfig == null) {
            if (noteInfo.getConfig() != null) {
                // The config is parsed only when not already loaded; with no stored config no
                // title line is written.
                noteInfo.mNoteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), NoteConfig.class);
            }
        }
        if (noteInfo.getType() == 4) {
            List<NTaskInfo> tasks = (List<NTaskInfo>) noteInfo.contentObject;
            StringBuilder sb = new StringBuilder();
            if (noteInfo.mNoteConfig != null) {
                sb.append(noteInfo.mNoteConfig.getTitle());
                sb.append("\n");
            }
            for (NTaskInfo task : tasks) {
                sb.append(task.getText());
                sb.append("\n");
            }
            noteInfo.setContentForSearch(sb.toString());
            return;
        }
        if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
            ImageTextNote imageTextNote = (ImageTextNote) noteInfo.contentObject;
            StringBuilder sb = new StringBuilder();
            if (noteInfo.mNoteConfig != null) {
                sb.append(noteInfo.mNoteConfig.getTitle());
                sb.append("\n");
            }

            if (imageTextNote.getDescription() != null) {
                sb.append(imageTextNote.getDescription());
            }
            noteInfo.setContentForSearch(sb.toString());
        } else if (noteInfo.getType() == 2) {
            List<VoicesNote> voicesNotes = (List<VoicesNote>)noteInfo.contentObject;
            StringBuilder sb = new StringBuilder();
            if (noteInfo.mNoteConfig != null) {
                sb.append(noteInfo.mNoteConfig.getTitle());
                sb.append("\n");
            }
            for (VoicesNote voicesNote : voicesNotes) {
                sb.append(voicesNote.getText());
                sb.append("\n");
            }
            noteInfo.setContentForSearch(sb.toString());
        }
    }

    /**
     * Decrements the job count and checks for completion; the count logged is the value after the
     * decrement.
     */
    private void finishATask(int ret, ISyncCallback callback) {
        Logger.d(TAG, "noteMission:" + syncMissions.decrementAndGet() + " ret:" + ret);
        checkSyncTaskFinish(ret, callback, null);
    }

    /**
     * Same as above, passing loadData through to onSyncSuccess.
     */
    private void finishATask(int ret, ISyncCallback callback, Object loadData) {
        Logger.d(TAG, "noteMission:" + syncMissions.decrementAndGet() + " ret:" + ret);
        checkSyncTaskFinish(ret, callback, loadData);
    }

    /**
     * Fires callback only when no jobs remain: onSyncSuccess with loadData when ret is 0,
     * otherwise onSyncFail with ret. The ret passed by the last job to finish decides the outcome.
     */
    private void checkSyncTaskFinish(int ret, ISyncCallback callback, Object loadData) {
        if (syncMissions.get() == 0) {
            Logger.d(TAG, "noteSyncMissionFinish");
            if (ret == 0) {
                callback.onSyncSuccess(loadData);
            } else {
                callback.onSyncFail(ret);
            }
            // Cleared only after the callback returns, so a sync requested from inside the
            // callback is ignored.
            isSyncing = false;
        }
    }

    /**
     * Uploads guest notes (user 0) as new notes, one job per note, reading each row through
     * getGuestSubmitContent. Notes that are both synced and deleted are skipped; every other guest
     * note, synced or not, deleted or not, is submitted through noteSubmit.
     */
    public void syncGuestNoteWithServer(ISyncCallback callback) {
        if (isSyncing) {
            return;
        }

        isSyncing = true;

        syncRet = 0;

        Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
            @Override
            protected Boolean runBackground(Void v) {
                List<NoteInfo> noteInfoList = NoteCore.getInstance().getNoteModule().getNoteInfoByGuest();
                List<NoteInfo> addList = new ArrayList<NoteInfo>();
                for (NoteInfo noteInfo : noteInfoList) {
                    // 已同步过又被删除的不再上传
                    if (noteInfo.getIsDel() == 1 && noteInfo.getNoteId() > 0) {
                        continue;
                    }
                    addList.add(noteInfo);
                }
                if (addList.size() > 0) {
                    syncMissions.addAndGet(addList.size());
                }


                // Unlike the signed-in path, attachment rows are not reconciled by
                // prepareUpdateData before the files step.
                if (addList.size() > 0) {
                    for (final NoteInfo noteInfo : addList) {
                        NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(noteInfo, new SubmitCallback() {

                            @Override
                            public void onSyncSuccess(Object loadData) {
                                int ret = TypeUtil.parseInt(loadData);
                                if (ret < 0) {
                                    finishATask(syncRet, callback);
                                    return;
                                }
                                try {
                                    if (noteInfo.getCategoryIds() == null) {
                                        NoteCore.getInstance().getNoteModule().makeNoteInfoClassifyServerIds(noteInfo);
                                    }
                                    List<Long> serverIds = null;
                                    if (noteInfo.getCategoryIds() != null) {
                                        if (noteInfo.getCategoryIds().startsWith("[")) {
                                            serverIds = GsonUtil.getInstance().fromJson(noteInfo.getCategoryIds(), new TypeToken<List<Long>>() {
                                            }.getType());
                                        } else {
                                            noteInfo.setCategoryIds("[]");
                                        }
                                    }

                                    noteInfo.setIsUpload(0);
                                    ArrayList<FileInfo> files = new ArrayList<>();
                                    Object conList = NoteCore.getInstance().getNoteModule().getGuestSubmitContent(noteInfo.getType(), noteInfo.getNote_client_id(), files);
                                    String config = noteInfo.getConfig();
                                    String fileList = GsonUtil.getInstance().toJson(files);

                                    if (conList != null) {
                                        int status = -1;
                                        if (noteInfo.getCalendarTime() > 0) {
                                            status = 3;
                                        }
                                        NoteCore.getInstance().getNoteModule().noteSubmit(noteInfo.getType(),
                                                noteInfo.getNote_client_id(),
                                                fileList,
                                                conList,
                                                config,
                                                serverIds,
                                                0,
                                                status,
                                                new HttpApiCallBack<NoteInfoRs>(null) {
                                                    @Override
                                                    public void onResult(int resultCode, String errMsg, NoteInfoRs noteInfoRs) {
                                                        if (resultCode == 0) {
                                                            NoteInfos noteInfos = noteInfoRs.getNote();
                                                            noteInfo.setNoteId(noteInfos.getId());
                                                            noteInfo.setUpdateTime(noteInfos.getUpdate_time());
                                                            noteInfo.setIsUpload(1);
                                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                                            ConfigMng.getInstance().saveLongKey("app_note_update_time",
                                                                    noteInfos.getUpdate_time());
                                                            ConfigMng.getInstance().commitSync();
                                                        } else {
                                                            // Any nonzero code fails the sync; errors here are
                                                            // not sent to the crash log.
                                                            syncRet = resultCode;
                                                        }
                                                        finishATask(syncRet, callback);
                                                    }
                                                });
                                    } else {
                                        finishATask(syncRet, callback);
                                    }
                                } catch (Exception ex) {
                                    // Any exception while building or sending the note ends its
                                    // job without changing syncRet.
                                    finishATask(syncRet, callback);
                                }
                            }

                            @Override
                            public void onSyncFail(int errCode) {
                                syncRet = errCode;
                                finishATask(syncRet, callback);
                            }
                        });
                    }
                }


                // With no guest notes the callback fires at once with success.
                if (addList.size() == 0) {
                    checkSyncTaskFinish(0, callback, null);
                }
                return null;
            }
        });
    }


    /**
     * 获取要上传的当前数据
     *
     * @param type
     * @param noteClientId
     * @param files
     * @return
     */
    public Object getGuestSubmitContent(int type, long noteClientId, List<FileInfo> files) {
        // Reads the guest row, so the upload body comes from user 0's copy of the note.
        NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getGuestNoteInfo(noteClientId);
        return getSubmitContent(type, noteInfo, files);
    }

    /**
     * 获取要上传的当前数据
     *
     * @param type
     * @param noteClientId
     * @param files
     * @return
     */
    public Object getSubmitContent(int type, long noteClientId, List<FileInfo> files) {
        // Reads the row with isForCheck true so checkComplete does not rewrite it first.
        NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteClientId, true);
        return getSubmitContent(type, noteInfo, files);
    }

    /**
     * Builds the body sent to the server from a stored note; returns null for a null note or an
     * unknown type. Title, colour and letter id come from NoteConfig and are copied into each
     * task, into the image-text object or into each voice entry. For each attachment whose local
     * file still exists, a FileInfo with the server URL path and size is appended to files.
     */
    public Object getSubmitContent(int type, NoteInfo noteInfo, List<FileInfo> files) {
        if (noteInfo == null) return null;

        if (noteInfo.mNoteConfig == null) {
            // Gson returns null for a null config string; an empty NoteConfig is then used and the
            // case is reported.
            noteInfo.mNoteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), NoteConfig.class);
        }

        if (noteInfo.mNoteConfig == null) {
            noteInfo.mNoteConfig = new NoteConfig();
            TagCrashError.reportError("no config when upload");
        }

        if (type == 4){
            List<NTaskInfo> tasks = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {
            }.getType());

            for (NTaskInfo task : tasks) {
                task.setTitle(noteInfo.mNoteConfig.getTitle());
                task.setColorPos(noteInfo.mNoteConfig.getColorPos());
                task.setLetterId(noteInfo.mNoteConfig.getLetterId());
            }

            return tasks;
        }else if (type == 1 || noteInfo.getType() == 3) {
            ImageTextNote imageTextNote = new ImageTextNote();
            noteInfo.resetNoteInfoImageList();
            List<NoteInfoImage> noteInfoImageList = noteInfo.getNoteInfoImageList();
            ImageTextNote imageTextNoteTmp = GsonUtil.getInstance().fromJson(noteInfo.getContent(), ImageTextNote.class);
            // With images present, each entry is mapped: server URLs pass through; a local path is
            // replaced by the server URL of the first live row whose local path equals it and that
            // has a server URL, and the text is rewritten the same way. A local path with no
            // uploaded row is left out of the images list.
            if (imageTextNoteTmp.getImages() != null && imageTextNoteTmp.getImages().size() > 0) {
                List<String> tmpUrl = new ArrayList<>();
                String text = imageTextNoteTmp.getText();

                for (String url : imageTextNoteTmp.getImages()) {
                    if (url.startsWith("http")) {
                        tmpUrl.add(url);
                    } else {
                        for (NoteInfoImage noteInfoImage : noteInfoImageList) {
                            if (noteInfoImage.getIsDel() == 1) continue;
                            if (noteInfoImage.getImageServerUrl() != null && url.equals(noteInfoImage.getImageUrl())) {
                                tmpUrl.add(noteInfoImage.getImageServerUrl());
                                if (noteInfoImage.getImageUrl() != null) {
                                    text = text.replace(noteInfoImage.getImageUrl(), noteInfoImage.getImageServerUrl());
                                }

                                if (noteInfoImage.getImageUrl() != null) {
                                    final File myFile = new File(noteInfoImage.getImageUrl());
                                    if (myFile.exists()) {
                                        try {
                                            FileInfo fileInfo = new FileInfo();
                                            // Only the path part of the server URL is sent.
                                            fileInfo.path = new URL(noteInfoImage.getImageServerUrl()).getPath();
                                            // Size is in whole kilobytes by integer division: a
                                            // 1,536-byte file records 1 and a 900-byte file 0.
                                            fileInfo.size = myFile.length() / 1024;
                                            files.add(fileInfo);
                                        } catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                imageTextNote.setImages(tmpUrl);
                imageTextNote.setText(text);
            } else {
                imageTextNote.setImages(imageTextNoteTmp.getImages());
                imageTextNote.setText(imageTextNoteTmp.getText());
            }
            imageTextNote.setDescription(imageTextNoteTmp.getDescription());
            imageTextNote.setTitle(noteInfo.mNoteConfig.getTitle());
            imageTextNote.setColorPos(noteInfo.mNoteConfig.getColorPos());
            imageTextNote.setLetterId(noteInfo.mNoteConfig.getLetterId());
            return imageTextNote;
        } else if (type == 2) {
            noteInfo.resetNoteInfoVoicesList();
            List<NoteInfoVoices> noteInfoVoicesList = noteInfo.getNoteInfoVoicesList();
            List<VoicesNote> tmpUrl = new ArrayList<>();
            List<VoicesNote> voicesNotes = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<VoicesNote>>() {
            }.getType());
            // Each content entry is matched to the first live row whose local file or server URL
            // equals its voices value; either way the new entry carries the server URL. Entries
            // with no matching row are dropped, and only the local-file match adds a FileInfo,
            // when the row has a server URL and the file exists.
            for (VoicesNote voicesNote : voicesNotes) {
                for (NoteInfoVoices noteInfoVoices : noteInfoVoicesList) {
                    if (noteInfoVoices.getIsDel() == 1) continue;
                    if (noteInfoVoices.getVoicesLocation() != null && noteInfoVoices.getVoicesLocation().equals(voicesNote.getVoices())) {
                        VoicesNote newVoiceNote = new VoicesNote();
                        newVoiceNote.setVoices(noteInfoVoices.getVoices());
                        newVoiceNote.setText(voicesNote.getText());
                        newVoiceNote.setTitle(noteInfo.mNoteConfig.getTitle());
                        newVoiceNote.setColorPos(noteInfo.mNoteConfig.getColorPos());
                        newVoiceNote.setLetterId(noteInfo.mNoteConfig.getLetterId());
                        if (noteInfoVoices.getVoices() != null) {
                            final File myFile = new File(noteInfoVoices.getVoicesLocation());
                            if (myFile.exists()) {
                                try {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.path = new URL(noteInfoVoices.getVoices()).getPath();
                                    fileInfo.size = myFile.length() / 1024;
                                    files.add(fileInfo);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tmpUrl.add(newVoiceNote);
                        break;
                    } else if (noteInfoVoices.getVoices() != null && noteInfoVoices.getVoices().equals(voicesNote.getVoices())) {
                        VoicesNote newVoiceNote = new VoicesNote();
                        newVoiceNote.setVoices(noteInfoVoices.getVoices());
                        newVoiceNote.setText(voicesNote.getText());
                        newVoiceNote.setTitle(noteInfo.mNoteConfig.getTitle());
                        newVoiceNote.setColorPos(noteInfo.mNoteConfig.getColorPos());
                        newVoiceNote.setLetterId(noteInfo.mNoteConfig.getLetterId());
                        tmpUrl.add(newVoiceNote);
                        break;
                    }
                }
            }
            return tmpUrl;
        }
        return null;
    }

    /**
     * Marks notes deleted locally and collects ids for the server request: noteIds gets server ids
     * above 0 and clientIDs every client id. Each note gets IsUpload 0, IsRemind 0, and IsDel 1
     * with the current time unless already deleted; all its image and voice rows are flagged
     * deleted. Attachment rows are saved before the notes.
     */
    public void prepareDeleteNoteInfos(List<NoteInfo> delList, List<Long> noteIds, List<Long> clientIDs) {
        List<NoteInfoImage> imageList = new ArrayList<>();
        List<NoteInfoVoices> voiceList = new ArrayList<>();
        for (NoteInfo noteInfo : delList) {
            if (noteInfo.getNoteId() > 0) {
                noteIds.add(noteInfo.getNoteId());
            }
            clientIDs.add(noteInfo.getNote_client_id());

            noteInfo.setIsUpload(0);
            // An existing delete time is kept, so the recycle window counts from the first
            // deletion.
            if (noteInfo.getIsDel() == 0) {
                noteInfo.setIsDel(1);
                noteInfo.setDeleteTime(System.currentTimeMillis());
            }
            noteInfo.setIsRemind(0);

            noteInfo.resetNoteInfoImageList();
            noteInfo.resetNoteInfoVoicesList();
            List<NoteInfoImage> imageListTmp = noteInfo.getNoteInfoImageList();
            for (NoteInfoImage noteInfoImage : imageListTmp) {
                noteInfoImage.setIsDel(1);
                imageList.add(noteInfoImage);
            }

            List<NoteInfoVoices> voicesList = noteInfo.getNoteInfoVoicesList();
            for (NoteInfoVoices noteInfoVoices : voicesList) {
                noteInfoVoices.setIsDel(1);
                voiceList.add(noteInfoVoices);
            }
        }
        NoteCore.getInstance().getNoteModule().addImageInfo(imageList);
        NoteCore.getInstance().getNoteModule().addVoiceInfo(voiceList);
        NoteCore.getInstance().getNoteModule().saveNoteInfos(delList);
    }


    /**
     * Returns the first image row of the note with this server URL, or a new unsaved NoteInfoImage
     * when none exists, so the result is never null; more than one match is logged as a warning.
     */
    public NoteInfoImage getNoteImage(long noteClientID, String imageServerUrl) {
        WhereCondition cond1 = NoteInfoImageDao.Properties.Note_client_id.eq(noteClientID);
        WhereCondition cond2 = NoteInfoImageDao.Properties.ImageServerUrl.eq(imageServerUrl);
        List<NoteInfoImage> list = getNoteInfoImageDao().queryBuilder().where(cond1, cond2).build().list();
        if (list.size() > 1) {
            Logger.warn("duplicated NoteInfo check it");
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return new NoteInfoImage();
    }

    /**
     * Same lookup for voice rows keyed by server URL, returning a new unsaved NoteInfoVoices when
     * none matches.
     */
    public NoteInfoVoices getNoteVoice(long noteClientID, String voiceUrl) {
        WhereCondition cond1 = NoteInfoVoicesDao.Properties.Note_client_id.eq(noteClientID);
        WhereCondition cond2 = NoteInfoVoicesDao.Properties.Voices.eq(voiceUrl);
        List<NoteInfoVoices> list = getNoteInfoVoicesDao().queryBuilder().where(cond1, cond2).build().list();
        if (list.size() > 1) {
            Logger.warn("duplicated NoteInfo check it");
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return new NoteInfoVoices();
    }

    //=========================排序======================
    public void saveSortList(List<Long> sortList) {
        // Stores the order with the current epoch second and persists both under the current
        // user's keys. The list is kept by reference, so the caller's later edits to it change
        // sortList too.
        synchronized (sortLock) {
            this.sortList = sortList;
            sortTime = System.currentTimeMillis() / 1000;
            SharePreferenceUtils.setEntryPreferenceByUser(getAppContext(), KEY_NOTE_SORT_TIME, sortTime);
            SharePreferenceUtils.setEntryPreferenceByUser(getAppContext(), KEY_NOTE_SORT, GsonUtil.getInstance().toJson(sortList));
        }
    }

    /**
     * Writes sortTime and its preference without taking sortLock and without touching sortList.
     */
    public void setSortTime(long sortTime) {
        this.sortTime = sortTime;
        SharePreferenceUtils.setEntryPreferenceByUser(getAppContext(), KEY_NOTE_SORT_TIME, sortTime);
    }

    public long getSortTime() {
        // Loads the saved state first when no order is in memory; 0 when no time was ever stored.
        synchronized (sortLock) {
            if (sortList == null) {
                initSort();
            }
            return sortTime;
        }
    }

    public List<Long> getSortList(long user) {
        // Reloads when the requested user differs from sortUser or no order is loaded; may return
        // null when none is saved.
        if (sortUser != user || sortList == null) {
            initSort();
        }
        return sortList;
    }

    public List<Long> converLocalToUpload() {
        // Lists the server NoteIds of the current user's live notes in display order: the saved
        // order when present, otherwise newest first. Notes with a null NoteId are skipped; those
        // with 0 are kept.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond1 = NoteInfoDao.Properties.IsDel.eq(0);
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId));
        builder.where(cond1, cond2);
        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong(userId) != sortUser) {
                initSort();
            }
            if (sortList == null) {
                builder.orderDesc(NoteInfoDao.Properties.CreateTime);
            }
        }
        List<NoteInfo> list = builder.build().list();
        resortNoteList(list);

        // This local list shadows the field; sortList itself is not changed.
        List<Long> sortList = new ArrayList<>();
        for (NoteInfo info : list) {
            if (info.getNoteId() != null) {
                sortList.add(info.getNoteId());
            }
        }
        return sortList;
    }

    public void deleteSortItem(List<Long> ids) {
        // Removes every listed id from the saved order and persists the result; returns without
        // saving when no order exists. Example: order [7, 3, 1] with ids [3] becomes [7, 1].
        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong(AppUtils.getUserId()) != sortUser) {
                initSort();
            }
            if (sortList == null) {
                return;
            }

            Iterator<Long> iterator = sortList.iterator();
            while(iterator.hasNext()) {
                if (ids.contains(iterator.next())) {
                    iterator.remove();
                }
            }

            saveSortList(sortList);
        }
    }

    public void addSortItem(List<Long> ids) {
        // Puts the new ids in front of the saved order and persists the result, creating an order
        // when none exists. Example: [3, 1] plus [7] becomes [7, 3, 1]. Ids already present are
        // not removed first, so an id can appear twice.
        synchronized (sortLock) {
            if (sortList == null || TypeUtil.parseLong(AppUtils.getUserId()) != sortUser) {
                initSort();
            }
            List<Long> newSort = new ArrayList<>();
            newSort.addAll(ids);
            if (sortList != null) {
                newSort.addAll(sortList);
            }
            saveSortList(newSort);
        }
    }

    /**
     * Brings a note's image or voice rows in line with its current content before upload: content
     * items with no row get one, rows no longer in the content are flagged deleted, and both
     * groups are saved with the deletions written first. Task notes have no attachments, so type 4
     * does nothing.
     */
    public void prepareUpdateData(NoteInfo noteInfo) {
        int noteType = noteInfo.getType();
        makeNoteContentObject(noteInfo);
        if (noteType == 4) {

        } else if (noteType == 1 || noteType == 3) {
            List<NoteInfoImage> noteImageList = new ArrayList<>();
            noteInfo.resetNoteInfoImageList();
            List<NoteInfoImage> noteInfoImageList = noteInfo.getNoteInfoImageList();
            ImageTextNote imageTextNote = (ImageTextNote) noteInfo.contentObject;
            if (imageTextNote.getImages() != null) {
                // For each image in the content, live rows whose local path equals it are kept; a
                // row whose local field holds an http URL never matches.
                for (String image : imageTextNote.getImages()) {
                    boolean hasData = false;
                    for (NoteInfoImage noteInfoImage : noteInfoImageList) {
                        if (noteInfoImage.getIsDel() == 1) continue;
                        if (noteInfoImage.getImageUrl() != null) {
                            if (noteInfoImage.getImageUrl().contains("http")) {
                                Logger.d(TAG, "find error serverdata.");
                                hasData = false;
                                continue;
                            }
                            if (noteInfoImage.getImageUrl().equals(image)) {
                                noteImageList.add(noteInfoImage);
                                hasData = true;
                            }
                        }
                    }
                    // With no matching local row, the row with this server URL is reused or a new
                    // one started, and the string goes into the server or local field by its
                    // "http" text. A local file's size is filled in bytes only when the row has
                    // none yet.
                    if (!hasData) {
                        NoteInfoImage noteImage = NoteCore.getInstance().getNoteModule().getNoteImage(noteInfo.getNote_client_id(), image);
                        if (image.contains("http")) {
                            noteImage.setImageServerUrl(image);
                        } else {
                            noteImage.setImageUrl(image);
                        }
                        noteImage.setNote_client_id(noteInfo.getNote_client_id());
                        if (noteImage.getImageUrl() != null && noteImage.getImageSize() == 0) {
                            final File myFile = new File(noteImage.getImageUrl());
                            if (myFile.exists()) {
                                noteImage.setImageSize(myFile.length());
                            }
                        }
                        noteImageList.add(noteImage);
                    }
                }
            }
            List<NoteInfoImage> needDelList = new ArrayList<>();
            // A live row stays live when its local path or server URL is still in the content;
            // otherwise it is flagged deleted.
            for (NoteInfoImage noteInfoImage : noteInfoImageList) {
                if (noteInfoImage.getIsDel() == 1) continue;
                boolean isDel = true;
                if (imageTextNote.getImages() != null) {
                    for (String image : imageTextNote.getImages()) {
                        if (image.equals(noteInfoImage.getImageUrl())
                                || image.equals(noteInfoImage.getImageServerUrl())) {
                            isDel = false;
                            break;
                        }
                    }
                }
                if (isDel) {
                    noteInfoImage.setIsDel(1);
                    needDelList.add(noteInfoImage);
                }
            }
            NoteCore.getInstance().getNoteModule().addImageInfo(needDelList);//先删除
            NoteCore.getInstance().getNoteModule().addImageInfo(noteImageList);
        } else if (noteType == 2) {
            List<VoicesNote> voicesNotes = (List<VoicesNote>)noteInfo.contentObject;

            List<NoteInfoVoices> needDelList = new ArrayList<>();
            noteInfo.resetNoteInfoVoicesList();
            List<NoteInfoVoices> noteVoicesList = noteInfo.getNoteInfoVoicesList();

            // Only voice entries with a voices value take part; each match removes its entry from
            // the set so it cannot be claimed twice.
            Set<VoicesNote> newVoicesList = new HashSet<>();
            for (VoicesNote voicesNote : voicesNotes) {
                if (voicesNote.getVoices() != null) {
                    newVoicesList.add(voicesNote);
                }
            }
            // Each live row claims the first remaining entry whose voices value equals its server
            // URL or local path; rows that claim nothing are flagged deleted.
            for (NoteInfoVoices noteInfoVoices : noteVoicesList) {
                if (noteInfoVoices.getIsDel() == 1) continue;
                boolean hasData = false;
                Iterator<VoicesNote> it = newVoicesList.iterator();
                while(it.hasNext()) {
                    VoicesNote voicesNote = it.next();
                    if (voicesNote.getVoices().equals(noteInfoVoices.getVoices())
                            || voicesNote.getVoices().equals(noteInfoVoices.getVoicesLocation())) {
                        // The loop breaks right after removing, so the iterator is not advanced
                        // after the set changes.
                        newVoicesList.remove(voicesNote);
                        hasData = true;
                        break;
                    }
                }

                if (!hasData) {
                    noteInfoVoices.setIsDel(1);
                    needDelList.add(noteInfoVoices);
                }
            }

            List<NoteInfoVoices> needAddList = new ArrayList<>();
            // Remaining entries become rows: http values reuse the row with that server URL when
            // there is one, others get a new row with the local path and its file size in bytes.
            for (VoicesNote newVoices : newVoicesList) {
                NoteInfoVoices noteVoice;
                if (newVoices.getVoices().startsWith("http")) {
                    noteVoice = NoteCore.getInstance().getNoteModule().getNoteVoice(noteInfo.getNote_client_id(), newVoices.getVoices());
                } else {
                    noteVoice = new NoteInfoVoices();
                }
                if (newVoices.getVoices().startsWith("http")) {
                    noteVoice.setVoices(newVoices.getVoices());
                } else {
                    noteVoice.setVoicesLocation(newVoices.getVoices());
                }
                noteVoice.setNote_client_id(noteInfo.getNote_client_id());
                if (noteVoice.getVoicesLocation() != null) {
                    final File myFile = new File(noteVoice.getVoicesLocation());
                    if (myFile.exists()) {
                        noteVoice.setVoiceSize(myFile.length());
                    }
                }
                needAddList.add(noteVoice);
            }
            NoteCore.getInstance().getNoteModule().addVoiceInfo(needDelList);//先删除
            NoteCore.getInstance().getNoteModule().addVoiceInfo(needAddList);
        }
    }



    /**
     * Gives each note an mNoteConfig. A note with an empty config gets one built from the first
     * content item's colour, letter id and title, and the row is saved; a note with a config has
     * it parsed, and its content parsed when not yet done. Notes whose content cannot be parsed,
     * and voice or task notes with no items, are skipped; a null list is ignored.
     */
    public void fixConfig(List<NoteInfo> noteInfoList) {
        if (noteInfoList == null) {
            return;
        }
        try {
            for (NoteInfo info : noteInfoList) {
                if (TextUtils.isEmpty(info.getConfig())) {
                    makeNoteContentObject(info);
                    if (info.contentObject == null) {
                        continue;
                    }
                    info.mNoteConfig = new NoteConfig();
                    if (info.getType().intValue() == 1 || info.getType().intValue() == 3) {
                        ImageTextNote imageTextNote = (ImageTextNote)info.contentObject;
                        info.mNoteConfig.setColorPos(imageTextNote.getColorPos());
                        info.mNoteConfig.setLetterId(imageTextNote.getLetterId());
                        info.mNoteConfig.setTitle(imageTextNote.getTitle());
                        info.setConfig(GsonUtil.getInstance().toJson(info.mNoteConfig));
                        saveNoteInfo(info);
                    } else if (info.getType().intValue() == 2) {
                        List<VoicesNote> voicesNotes = (List<VoicesNote>)info.contentObject;
                        if (voicesNotes.size() > 0) {
                            VoicesNote voicesNote = voicesNotes.get(0);
                            info.mNoteConfig.setColorPos(voicesNote.getColorPos());
                            info.mNoteConfig.setLetterId(voicesNote.getLetterId());
                            info.mNoteConfig.setTitle(voicesNote.getTitle());
                            info.setConfig(GsonUtil.getInstance().toJson(info.mNoteConfig));
                            saveNoteInfo(info);
                        }
                    }else if (info.getType().intValue() == 4) {
                        List<NTaskInfo> taskInfos = (List<NTaskInfo>)info.contentObject;
                        if (taskInfos.size() > 0) {
                            NTaskInfo taskInfos1= taskInfos.get(0);
                            info.mNoteConfig.setColorPos(taskInfos1.getColorPos());
                            info.mNoteConfig.setLetterId(taskInfos1.getLetterId());
                            info.mNoteConfig.setTitle(taskInfos1.getTitle());
                            info.setConfig(GsonUtil.getInstance().toJson(info.mNoteConfig));
                            saveNoteInfo(info);
                        }
                    }
                } else {
                    // A bad config on one note is logged and the loop moves on; other errors reach
                    // the outer catch, which stops the loop.
                    try {
                        if (info.contentObject == null) {
                            makeNoteContentObject(info);
                        }
                        info.mNoteConfig = GsonUtil.getInstance().fromJson(info.getConfig(),
                                NoteConfig.class);
                    } catch (Exception ex) {
                        Logger.e(TAG, ex.toString());
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param noteId
     * @param callBack
     */
    public void getHistoryNotes(long noteId, HttpApiCallBack<NoteInfoRs> callBack) throws Exception{
        // Requests the server-side history of one note by its server id.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getHistoryNotes(param, param), new HttpSubscriber<NoteInfoRs>(callBack));
    }

    /**
     * 删除历史笔记
     * @param histroyTime
     * @param callBack
     */
    public void delHistoryNotes(long histroyTime, HttpApiCallBack<BaseInfoRs> callBack) throws Exception {
        // The time is sent under the note_id key.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", histroyTime);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().delHistoryNotes(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * 清理游客数据
     */
    public void deleteGuestData() {
        // Deletes every note row of user 0 in one statement; attachment and category rows are not
        // touched.
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond2 = NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong("0"));
        builder.where(cond2);
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 笔记设置分享
     * @param noteId
     * @param callBack
     */
    public void shareNote(long noteId, HttpApiCallBack<ShareNoteRs> callBack) {
        // Requests sharing for one note; setShareIdToNoteInfo stores the resulting share id
        // locally.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().shareNote(param, param), new HttpSubscriber<ShareNoteRs>(callBack));
    }

    /**
     * 笔记取消分享
     * @param noteId
     * @param callBack
     */
    public void shareNoteCancel(long noteId, HttpApiCallBack<ShareNoteRs> callBack) {
        // Requests that sharing stop for one note.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("note_id", noteId);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().shareNoteCancel(param, param), new HttpSubscriber<ShareNoteRs>(callBack));
    }

    /**
     * 更改配置
     * @param obj
     * @param callBack
     */
    public void updateConfig(Object obj, HttpApiCallBack<BaseInfoRs> callBack) {
        // Sends obj as given under the content key.
        TreeMap<String,Object>param = new TreeMap<String,Object>();
        param.put("content", obj);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().updateConfig(param, param), new HttpSubscriber<BaseInfoRs>(callBack));
    }

    /**
     * Looks up a note by server NoteId with the same user matching as getNoteInfo, without
     * checkComplete; returns the first match or null.
     */
    public NoteInfo getNoteInfoByNoteId(Long noteId) {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond1 = NoteInfoDao.Properties.NoteId.eq(noteId);
        WhereCondition cond2;
        if (userId.equals("0")) {
            cond2 = NoteInfoDao.Properties.UserId.eq(userId);
        } else {
            List<String> list = Arrays.asList( userId, "0");
            cond2 = NoteInfoDao.Properties.UserId.in(list);
        }
        builder.where(cond1, cond2);
        List<NoteInfo> list = builder.build().list();
        if (list.size() > 0) {
            NoteInfo noteInfo = list.get(0);
            return noteInfo;
        }
        return null;
    }

    public void setShareIdToNoteInfo(Long noteId, String shareId, int isShare) {
        // Nothing is saved when no local note has this server id.
        NoteInfo noteInfo = getNoteInfoByNoteId(noteId);
        if (noteInfo != null) {
            noteInfo.setShareId(shareId);
            noteInfo.setIsShare(isShare);
            saveNoteInfo(noteInfo);
        }
    }

    /**
     * Monitor for todayRemindList and currOffset.
     */
    private final byte[] todayLock = new byte[0];
    /**
     * Today's calendar notes followed by today's reminder notes, each client id once; null until
     * first loaded.
     */
    private List<NoteInfo> todayRemindList;
    /**
     * Index of the current entry in todayRemindList.
     */
    private int currOffset = 0;

    /**
     * 加载当天的提醒与日历笔记
     */
    public void initTodayRemindList() {

        // Rebuilds the list for the device's current date. Both queries run outside the lock and
        // only the rebuild is locked, so readers holding todayLock see either the old list or the
        // finished new one.
        Calendar today = Calendar.getInstance();
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        WhereCondition cond2;
        if (userId.equals("0")) {
            cond2 = NoteInfoDao.Properties.UserId.eq(userId);
        } else {
            List<String> userList = new ArrayList<>();
            userList.add(userId);
            userList.add("0");
            cond2 = NoteInfoDao.Properties.UserId.in(userList);
        }

        // Reminder date parts are compared with Calendar fields; Calendar.MONTH counts January as
        // 0, so MonthRemind must use the same base to match.
        builder.where(cond2, NoteInfoDao.Properties.IsRemind.eq(1),
                NoteInfoDao.Properties.YearRemind.eq(today.get(Calendar.YEAR)),
                NoteInfoDao.Properties.MonthRemind.eq(today.get(Calendar.MONTH)),
                NoteInfoDao.Properties.DayRemind.eq(today.get(Calendar.DAY_OF_MONTH)));
        // Earliest hour and minute first.
        builder.orderAsc(NoteInfoDao.Properties.HourRemind, NoteInfoDao.Properties.MinuteRemind);
        List<NoteInfo> remindList = builder.build().list();

        List<NoteInfo> calendarList = getNoteInfoCalendarToday();

        synchronized (todayLock) {
            if (todayRemindList == null) {
                todayRemindList = new ArrayList<>();
            } else {
                todayRemindList.clear();
            }
            // Calendar notes go in first, so a note that is both keeps its calendar position.
            Set<Long> idSet = new HashSet<>();
            for (NoteInfo info : calendarList) {
                if (!idSet.contains(info.getNote_client_id())) {
                    idSet.add(info.getNote_client_id());
                    todayRemindList.add(info);
                }
            }
            for (NoteInfo info : remindList) {
                if (!idSet.contains(info.getNote_client_id())) {
                    idSet.add(info.getNote_client_id());
                    todayRemindList.add(info);
                }
            }
        }
    }

    public NoteInfo getTodayRemindNoteInfo(int index) {
        // Loads the list on first use; an index at or past the end returns null.
        synchronized (todayLock) {
            if (todayRemindList == null) {
                initTodayRemindList();
            }
            if (index < todayRemindList.size()) {
                return todayRemindList.get(index);
            }
        }
        return null;
    }


    /**
     * 获取当前提醒， 如果列表未加载需要重新加载列表且重置当前位置
     * @return
     */
    public NoteInfo getCurrentRemindNoteInfo() {
        // Returns the entry at currOffset. A first load resets the offset to 0 and returns the
        // head, or null when today has no entries.
        synchronized (todayLock) {
            if (todayRemindList == null) {
                initTodayRemindList();
                currOffset = 0;
                if (todayRemindList.size() > 0) {
                    return todayRemindList.get(0);
                }
            }
            if (todayRemindList.size() > currOffset) {
                return getTodayRemindNoteInfo(currOffset);
            }
        }
        return null;
    }

    /**
     * 获取下一个提醒信息，如果列表为空则需要重新加载， 如果列表少于当前位置，则从头取。
     * @return
     */
    public  NoteInfo getNextRemindNoteInfo() {
        // Advances currOffset and returns that entry, wrapping to 0 at the end. Example: with 3
        // entries, offset 2 moves to 0 and offset 0 to 1. A first load returns the head without
        // advancing; an empty list yields null.
        synchronized (todayLock) {
            if (todayRemindList == null) {
                initTodayRemindList();
                currOffset = 0;
                if (todayRemindList.size() > 0) {
                    return todayRemindList.get(0);
                }
            }
            if (todayRemindList.size() > currOffset + 1) {
                currOffset++;
            } else {
                currOffset = 0;
            }
        }
        return getTodayRemindNoteInfo(currOffset);
    }

    /**
     * 如果当天提醒有某条笔记被过滤掉（日历有提醒笔记状态改变），则需要重新加载并根据情况重置当前位置
     */
    public  void resetTodayNotes() {
        // Reloads the list and keeps the cursor on the same note, matched by client id, when it is
        // still present; otherwise the cursor returns to 0.
        synchronized (todayLock) {
            NoteInfo noteinfo = null;
            if (todayRemindList != null && todayRemindList.size() > currOffset) {
                noteinfo = todayRemindList.get(currOffset);
            }
            initTodayRemindList();
            currOffset = 0;
            if (noteinfo == null) {
                return;
            }

            for (int i = 0; i < todayRemindList.size(); i++) {
                if (todayRemindList.get(i).getNote_client_id().equals(noteinfo.getNote_client_id())) {
                    currOffset = i;
                }
            }
        }
    }

    /**
     * Delegates to the database module held by NoteCoreApi rather than the core set in onCreate.
     */
    public boolean isDbAvalible() {
        return NoteCoreApi.getCoreInstance().getDbModule().isDbAvalible();
    }

    /**
     * 查询分享笔记的列表
     * @return
     */
    public List<NoteInfo>  loadShareList() {
        // Live shared notes (IsShare 1) of the current user, newest first.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.IsShare.eq(1),
                NoteInfoDao.Properties.IsDel.eq(0));
        builder.orderDesc(NoteInfoDao.Properties.CreateTime);
        List<NoteInfo> list = builder.build().list();
        return list;

    }

    /**
     * 获取所有分享笔记的总数
     * @return
     */
    public long getShareCount() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        // The order clause has no effect on the count.
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.IsShare.eq(1),
                NoteInfoDao.Properties.IsDel.eq(0));
        builder.orderDesc(NoteInfoDao.Properties.CreateTime);
        long count = builder.buildCount().count();
        return count;
    }

    /**
     * 获取任务笔记总数
     * @return
     */
    public long getTaskInfoCount() {
        // Live task notes (type 4) of the current user.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)),
                NoteInfoDao.Properties.Type.eq(4),
                NoteInfoDao.Properties.IsDel.eq(0));
        long count = builder.buildCount().count();
        return count;
    }

    /**
     * Pro only when pro_expire is 1 and the expiry, in epoch seconds, is later than now; no wealth
     * info counts as free.
     */
    public static boolean isProUser() {
        UserWealthInfo info = NoteCore.getInstance().getUserModule().getCurrWealthInfo();
        if (info == null) {
            return false;
        }
        return info.pro_expire == 1 && info.pro_expire_time > System.currentTimeMillis()/1000;
    }

    public List<NoteInfo>  getTrashBinNoteInfo() {
        // Deleted notes (IsDel 1) whose deletion falls inside the recycle window, newest created
        // first. The window is 7 days without a config, otherwise the pro or free value. Example:
        // with 30 days, a note deleted 29 days ago is listed and one deleted 31 days ago is not.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.IsDel.eq(1),
                NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        builder.orderDesc(NoteInfoDao.Properties.CreateTime);
        List<NoteInfo> list = builder.build().list();
        long now = System.currentTimeMillis();
        List<NoteInfo> trashList = new ArrayList<>();
        ConfigInfo configInfo = NoteCore.getInstance().getAdModule().getCurrProConfig();
        int days = 0;
        if (configInfo == null) {
            days = 7;
        } else if (NoteModule.isProUser()) {
            days = TypeUtil.parseInt(configInfo.getPro_recycle());
        } else {
            days = TypeUtil.parseInt(configInfo.getFree_recycle());
        }
        for (NoteInfo info : list) {
            if (now - info.getDeleteTime() < (1000L * 60 * 60 * 24 * days)) {
                trashList.add(info);
            }
        }
        return trashList;
    }

    public List<NoteInfo>  getRealDeleteNoteInfos() {
        // Rows with IsDel 2 for the current user; the sync sends their server ids to
        // realDeleteNote and then removes them locally.
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        builder.where(NoteInfoDao.Properties.IsDel.eq(2),
                NoteInfoDao.Properties.UserId.eq(TypeUtil.parseLong(userId)));
        List<NoteInfo> list = builder.build().list();
        return list;
    }

    /**
     * Distinct non-null user ids across every note row, the guest id 0 included when present, in
     * no particular order.
     */
    public List<Long> getNoteInfoUsers() {
        QueryBuilder<NoteInfo> builder = getNoteInfoDao().queryBuilder();
        List<NoteInfo> list = builder.build().list();
        Set<Long> set = new HashSet<>();
        if (list.size() > 0) {
            for (NoteInfo info : list) {
                if (info.getUserId() != null) {
                    set.add(info.getUserId());
                }
            }
        }
        return new ArrayList<>(set);
    }
}
