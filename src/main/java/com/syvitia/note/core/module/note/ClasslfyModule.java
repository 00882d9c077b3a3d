/*
 * Keeps the current user's note categories in a local table and pushes their unsynced changes to
 * the server. The selected category id lives in a field and in per-user preferences, and
 * getCurrSelectCatagory resets it to the all-type value once its row no longer exists. Every local
 * query scopes rows by the current user id, falling back to the "app_useruid" config value or "0".
 * syncClassifyWithServer and syncGuestClassWithServer send one request per pending row and count
 * them in syncMissions. Each response decrements that count through finishATask, and
 * checkSyncTaskFinish reports success or the last failing error code once it reaches zero, then
 * clears isSyncing.
 */
package com.syvitia.note.core.module.note;

import android.text.TextUtils;

import bolts.Task;

import com.syvitia.util.Logger;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.IInterCore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.NoteClasslfyInfoDao;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.httprequest.model.RestLogger;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.ClasslfyOperRs;
import com.syvitia.note.core.module.note.model.ClasslfyRs;
import com.syvitia.note.core.module.note.model.ISyncCallback;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.SharePreferenceUtils;
import com.syvitia.note.core.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.query.WhereCondition;

public class ClasslfyModule extends BaseModule {
    private static final String TAG = "ClasslfyModule";

    /**
     * Category ids below zero are pseudo-categories with no table row, and getCurrSelectCatagory
     * returns them without a lookup.
     */
    public static final long NOTE_CATEGORY_ALL_TYPE = -1l;
    public static final long NOTE_CATEGORY_LAUNCH_APP = -2l;
    private static final String KEY_SAVE_LAST_CLASSIFY = "key_save_last_classify";

    /**
     * Starts as the all-type value and is replaced in onCreate by the per-user stored choice.
     */
    private long selectCatagory = NOTE_CATEGORY_ALL_TYPE;

    public static int OPER_TYPE_ADD = 0;// add
    public static int OPER_TYPE_EDIT = 1;// edit
    public static int OPER_TYPE_DEL = 2;// del

    /**
     * Number of server requests in the running sync whose responses have not yet arrived; the
     * finish callback fires only when it returns to zero.
     */
    private AtomicInteger syncMissions = new AtomicInteger();
    /**
     * Result of the running sync: reset to 0 at its start and overwritten with the error code of
     * any request that fails, so the final report carries the latest failure.
     */
    private int syncRet;
    /**
     * Guards both sync methods so that a second call made while a sync is still running returns at
     * once instead of starting another.
     */
    private boolean isSyncing;

    @Override
    public void onCreate(IInterCore imcore) {
        super.onCreate(imcore);
        //获取上次选中的分类id. 把上次选中的分类id设置为全局分类id
        selectCatagory = SharePreferenceUtils.getLongPreferenceByUser(getAppContext(), KEY_SAVE_LAST_CLASSIFY, NOTE_CATEGORY_ALL_TYPE);
    }

    public void setCurrSelectCatagory(long catagoryId) {
        selectCatagory = catagoryId;
        // Memory and the per-user preference are updated together, so the choice survives a
        // restart and is read back in onCreate.
        SharePreferenceUtils.setEntryPreferenceByUser(getAppContext(), KEY_SAVE_LAST_CLASSIFY, catagoryId);
    }

    public long getCurrSelectCatagory() {
        long catagoryId = selectCatagory;
        // Negative ids such as -1 (all) and -2 are returned as they are, since no table row backs
        // them.
        if (catagoryId < 0) {
            return catagoryId;
        }
        NoteClasslfyInfo classlfyInfo = getLocalCatagoryInfo(catagoryId);
        // The stored category was deleted or belongs to another user: fall back to all-type and
        // persist that, so the stale id is not checked again on the next call.
        if (classlfyInfo == null) {
            selectCatagory = NOTE_CATEGORY_ALL_TYPE;
            SharePreferenceUtils.setEntryPreferenceByUser(getAppContext(), KEY_SAVE_LAST_CLASSIFY, selectCatagory);
        }

        return selectCatagory;
    }

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    private NoteClasslfyInfoDao getNoteClasslfyInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteClasslfyInfoDao();
    }

    public void addClasslfyListLocation(List<NoteClasslfyInfo> classlfys) {
        // Insert-or-replace keys on the client id, so rows already present are overwritten rather
        // than duplicated.
        getNoteClasslfyInfoDao().insertOrReplaceInTx(classlfys);
    }

    public void editClasslfyLocation(NoteClasslfyInfo classlfyInfo) {
        getNoteClasslfyInfoDao().insertOrReplaceInTx(classlfyInfo);
    }

    /**
     * 物理删除分类
     */
    public void delClasslfyLocation(long c_client_id) {
        // The client id is the table's primary key, which is why it, not the server id, is used
        // for deletes.
        getNoteClasslfyInfoDao().deleteByKey(c_client_id);
    }

    /**
     * 物理删除分类列表
     */
    public void delClasslfyLocation(List<Long> c_client_ids) {
        getNoteClasslfyInfoDao().deleteByKeyInTx(c_client_ids);
    }

    /**
     * 获取游客笔记分类
     */
    public List<NoteClasslfyInfo> getClasslfyGuestLocationList() {
        WhereCondition shouldRemove1 = NoteClasslfyInfoDao.Properties.IsDel.eq(0);
        // Guest categories are the rows stored with user id 0; soft-deleted ones are left out and
        // the oldest come first.
        WhereCondition shouldRemove2 = NoteClasslfyInfoDao.Properties.UserId.eq(TypeUtil.parseLong("0"));
        List<NoteClasslfyInfo> classlfyInfoList = getNoteClasslfyInfoDao().queryBuilder().where(shouldRemove1, shouldRemove2)
                .orderAsc(NoteClasslfyInfoDao.Properties.Add_time).build().list();
        return classlfyInfoList;
    }

    /**
     * 获取本地的分类信息
     */
    public NoteClasslfyInfo getLocalCatagoryInfo(long catagoryId) {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        // With no logged-in user id, the id saved in config is used, and "0" selects the guest
        // rows.
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        WhereCondition IsDel = NoteClasslfyInfoDao.Properties.IsDel.eq(0);
        WhereCondition UserId = NoteClasslfyInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));
        WhereCondition ClientId = NoteClasslfyInfoDao.Properties.C_client_id.eq(catagoryId);
        List<NoteClasslfyInfo> classlfyInfoList = getNoteClasslfyInfoDao().queryBuilder().where(IsDel, UserId, ClientId).build().list();
        // Returns the first match, or null when the id has no live row for this user.
        if (classlfyInfoList != null && classlfyInfoList.size() > 0) {
            return classlfyInfoList.get(0);
        }
        return null;
    }

    public List<NoteClasslfyInfo> getClasslfyLocationList() {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        WhereCondition IsDel = NoteClasslfyInfoDao.Properties.IsDel.eq(0);
        WhereCondition UserId = NoteClasslfyInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));
        List<NoteClasslfyInfo> classlfyInfoList = getNoteClasslfyInfoDao().queryBuilder().where(IsDel, UserId)
                .orderDesc(NoteClasslfyInfoDao.Properties.Add_time).build().list();
        return classlfyInfoList;
    }

    /**
     * 获取本地未上传的分类
     */
    public List<NoteClasslfyInfo> getClasslfyUpLocationList() {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }

        // Rows not yet uploaded, including soft-deleted ones, because a local delete must also
        // reach the server; the sync uses IsDel to split them.
        WhereCondition IsUpload = NoteClasslfyInfoDao.Properties.IsUpload.eq(0);
        WhereCondition UserId = NoteClasslfyInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));

        List<NoteClasslfyInfo> classlfyInfoList = getNoteClasslfyInfoDao().queryBuilder().where(IsUpload, UserId).build().list();
        return classlfyInfoList;
    }

    /**
     * 获取笔记分类的总数
     */
    public long getClassifyLocalCount() {
        String useruid = NoteCore.getInstance().getUserModule().getUserId();
        if (TextUtils.isEmpty(useruid)) {
            useruid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
        }
        // Counts every row of the user, soft-deleted ones included, since IsDel is not filtered.
        WhereCondition UserId = NoteClasslfyInfoDao.Properties.UserId.eq(TypeUtil.parseLong(useruid));

        return getNoteClasslfyInfoDao().queryBuilder().where(UserId)
                .buildCount().count();
    }

    /**
     * 获取分类列表
     */
    public void getClasslfyList(HttpApiCallBack<ClasslfyRs> callBack) throws Exception {
        // The list request takes no parameters; the empty map fills both parameter slots of the
        // use case.
        TreeMap<String, Object> params = new TreeMap<>();
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getClasslfyList(params, params),
                new HttpSubscriber(callBack));
    }

    /**
     * 对分类的修改
     */
    public void operClasslfyInfo(int type, long id, String name, long c_client_id,
                                 HttpApiCallBack<ClasslfyOperRs> callBack) throws Exception {
        // The same endpoint serves add, edit and delete, chosen by type (0, 1, 2). A delete sends
        // an empty name and client id 0, and an add sends server id 0.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("type", type);
        params.put("id", id);
        params.put("name", name);
        params.put("client_id", c_client_id);
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().operClasslfyInfo(params, params),
                new HttpSubscriber(callBack));
    }

    /**
     * 同步笔记分类
     */
    public void syncClassifyWithServer(final ISyncCallback callBackSyncSuccess, boolean isFromNoteEditActivity) {
        // A call made while a sync is running is dropped, and its callback is never invoked.
        if (isSyncing) {
            Logger.e(TAG, "NoteClass still syncing");
            return;
        }
        isSyncing = true;
        if (!isFromNoteEditActivity) {
            // The click event is reported only when the sync was not started from the note editor.
            EventManager.getInstance().onEvent(new TagClick("A00000184"));
        }
        syncRet = 0;
        Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
            @Override
            protected Boolean runBackground(Void input) {
                // Runs on a background thread from Task.callInBackground, so the queries and
                // request dispatch stay off the caller's thread.
                List<NoteClasslfyInfo> classlfyLocationList = getClasslfyUpLocationList();
                final List<Long> noteIdsDel = new ArrayList<>();
                final List<Long> noteCidsDel = new ArrayList<>();
                final List<NoteClasslfyInfo> noteClasslfyInfosEdit = new ArrayList<>();
                final List<NoteClasslfyInfo> noteClasslfyInfosAdd = new ArrayList<>();

                for (NoteClasslfyInfo noteClasslfyInfo : classlfyLocationList) {
                    // A delete is sent only for rows that already have a server id (id > 0).
                    // Deleted rows with no server id are only removed locally. Other rows with no
                    // server id are sent as adds, and the rest as edits.
                    if (noteClasslfyInfo.getIsDel() == 1 && noteClasslfyInfo.getId() > 0) {
                        // Server id and client id go into two parallel lists at the same index, so
                        // a delete callback can find the local row to remove by its position.
                        noteIdsDel.add(noteClasslfyInfo.getId());
                        noteCidsDel.add(noteClasslfyInfo.getC_client_id());
                    } else if (noteClasslfyInfo.getIsDel() == 1) {
                        // Never uploaded and then deleted: the server has no copy, so the row is
                        // removed locally without a request and is not counted.
                        delClasslfyLocation(noteClasslfyInfo.getC_client_id().longValue());
                    } else {
                        if (noteClasslfyInfo.getId() <= 0) {
                            noteClasslfyInfosAdd.add(noteClasslfyInfo);
                        } else {
                            noteClasslfyInfosEdit.add(noteClasslfyInfo);
                        }
                    }
                }

                // All three counts are added before any request is sent. If responses were counted
                // as requests went out, an early one could bring the counter to zero and fire the
                // finish callback while requests were still unsent. Example: 2 deletes and 1 add
                // give 3, and only the third response reports.
                if (noteIdsDel.size() > 0) {
                    syncMissions.addAndGet(noteIdsDel.size());
                }

                if (noteClasslfyInfosAdd.size() > 0) {
                    syncMissions.addAndGet(noteClasslfyInfosAdd.size());
                }

                if (noteClasslfyInfosEdit.size() > 0) {
                    syncMissions.addAndGet(noteClasslfyInfosEdit.size());
                }
                if (noteIdsDel.size() > 0) {
                    for (int i = 0; i < noteIdsDel.size(); i++) {
                        try {
                            Long id = noteIdsDel.get(i);
                            // Copied into a final local so the anonymous callback can read the
                            // loop index later.
                            final int index = i;
                            NoteCore.getInstance().getClasslfyModule().operClasslfyInfo(OPER_TYPE_DEL, id, "", 0,
                                    new HttpApiCallBack<ClasslfyOperRs>(null) {
                                        @Override
                                        public void onResult(int errCode, String errMsg, ClasslfyOperRs totalRs) {
                                            // On success, and also on error code -2001, the local
                                            // row is removed for good; any other code is recorded
                                            // in syncRet and reported.
                                            if (errCode == 0) {
                                                NoteCore.getInstance().getClasslfyModule().delClasslfyLocation(noteCidsDel.get(index).longValue());
                                            } else if (errCode == -2001) {
                                                NoteCore.getInstance().getClasslfyModule().delClasslfyLocation(noteCidsDel.get(index).longValue());
                                            } else {
                                                syncRet = errCode;
                                                TagCrashError.reportError("/note/categoryOperate del return:" + errMsg + RestLogger.getLog("/note/categoryOperate"));
                                            }
                                            // Every response, success or failure, decrements the
                                            // counter exactly once.
                                            finishATask(syncRet, callBackSyncSuccess);
                                        }
                                    });
                        } catch (Exception e) {
                            // A request that throws before being sent still counts down, or the
                            // counter would never reach zero and isSyncing would stay true.
                            finishATask(syncRet, callBackSyncSuccess);
                            TagCrashError.reportError("something wrong with operClasslfyInfo del method:" + e.toString());
                        }
                    }
                }

                if (noteClasslfyInfosAdd.size() > 0) {
                    for (final NoteClasslfyInfo noteClasslfyInfo : noteClasslfyInfosAdd) {
                        try {
                            NoteCore.getInstance().getClasslfyModule().operClasslfyInfo(OPER_TYPE_ADD, 0, noteClasslfyInfo.getName(),
                                    noteClasslfyInfo.getC_client_id(), new HttpApiCallBack<ClasslfyOperRs>(null) {
                                        @Override
                                        public void onResult(int errCode, String errMsg, ClasslfyOperRs totalRs) {
                                            if (errCode == 0) {
                                                /**
                                                 * 同步成功后只把本地记录id更新
                                                 * ,userid和iguid等用户下的记录不会变的，服务器返回啥就存啥
                                                 */
                                                NoteClasslfyInfo noteClassify = totalRs.getCategory();
                                                // The server's category object replaces the local
                                                // one. Copying the client id onto it makes
                                                // insert-or-replace overwrite the same local row,
                                                // and IsUpload 1 drops it from the pending list.
                                                noteClassify.setUserId(totalRs.getUser_id());
                                                noteClassify.setC_client_id(noteClasslfyInfo.getC_client_id());
                                                noteClassify.setIsUpload(1);

                                                NoteCore.getInstance().getClasslfyModule().editClasslfyLocation(noteClassify);

                                                // 记录最后更新时间
                                                ConfigMng.getInstance().saveLongKey("app_note_update_time", noteClassify.getUpdate_time());
                                                ConfigMng.getInstance().commitSync();
                                            } else if (errCode == -2000) {
                                                NoteCore.getInstance().getClasslfyModule().delClasslfyLocation(noteClasslfyInfo.getC_client_id().longValue());
                                            } else {
                                                syncRet = errCode;
                                                TagCrashError.reportError("/note/categoryOperate add return:" + errMsg + RestLogger.getLog("/note/categoryOperate"));
                                            }
                                            finishATask(syncRet, callBackSyncSuccess);
                                        }
                                    });
                        } catch (Exception e) {
                            finishATask(syncRet, callBackSyncSuccess);
                            TagCrashError.reportError("something wrong with operClasslfyInfo add method:" + e.toString());
                        }
                    }
                }

                if (noteClasslfyInfosEdit.size() > 0) {
                    for (final NoteClasslfyInfo noteClasslfyInfo : noteClasslfyInfosEdit) {
                        try {
                            NoteCore.getInstance().getClasslfyModule().operClasslfyInfo(OPER_TYPE_EDIT, noteClasslfyInfo.getId(), noteClasslfyInfo.getName(),
                                    noteClasslfyInfo.getC_client_id(), new HttpApiCallBack<ClasslfyOperRs>(null) {
                                        @Override
                                        public void onResult(int errCode, String errMsg, ClasslfyOperRs totalRs) {
                                            if (errCode == 0) {
                                                // Here the local object is kept, and only the user
                                                // id and update time from the response are written
                                                // onto it before it is marked uploaded.
                                                noteClasslfyInfo.setUserId(totalRs.getUser_id());
                                                noteClasslfyInfo.setUpdate_time(totalRs.getCategory().getUpdate_time());
                                                noteClasslfyInfo.setIsUpload(1);

                                                NoteCore.getInstance().getClasslfyModule().editClasslfyLocation(noteClasslfyInfo);

                                                // 记录最后更新时间
                                                ConfigMng.getInstance().saveLongKey("app_note_update_time", noteClasslfyInfo.getUpdate_time());
                                                ConfigMng.getInstance().commitSync();
                                            } else if (errCode == -2001) {
                                                NoteCore.getInstance().getClasslfyModule().delClasslfyLocation(noteClasslfyInfo.getC_client_id().longValue());
                                            } else {
                                                syncRet = errCode;
                                                TagCrashError.reportError("/note/categoryOperate edit return:" + errMsg + RestLogger.getLog("/note/categoryOperate"));
                                            }
                                            finishATask(syncRet, callBackSyncSuccess);
                                        }
                                    });
                        } catch (Exception e) {
                            finishATask(syncRet, callBackSyncSuccess);
                            TagCrashError.reportError("something wrong with operClasslfyInfo edit method:" + e.toString());
                        }
                    }
                }

                // With nothing to send, no response will ever call finishATask, so completion is
                // checked directly and reports success when the counter is zero.
                if (noteIdsDel.isEmpty() && noteClasslfyInfosAdd.isEmpty() && noteClasslfyInfosEdit.isEmpty()) {
                    checkSyncTaskFinish(0, callBackSyncSuccess);
                }
                return null;
            }
        });
    }

    private void finishATask(int ret, ISyncCallback callBackSyncSuccess) {
        // The decrement and the check happen together, so whichever response arrives last triggers
        // the report.
        Logger.log("classMission:" + syncMissions.decrementAndGet() + " ret:" + ret);
        checkSyncTaskFinish(ret, callBackSyncSuccess);
    }

    private void checkSyncTaskFinish(int ret, ISyncCallback callBackSyncSuccess) {
        // Does nothing until the last pending response arrives. Then it reports exactly once,
        // using the ret passed by that last caller, which is syncRet and still carries any earlier
        // failure.
        if (syncMissions.get() == 0) {
            if (ret == 0) {
                callBackSyncSuccess.onSyncSuccess(null);
            } else {
                callBackSyncSuccess.onSyncFail(ret);
            }
            // Cleared only here, so a new sync is allowed only after the report has gone out.
            isSyncing = false;
        }
    }

    /**
     * 同步游客笔记相关的笔记分类
     */
    public void syncGuestClassWithServer(final ISyncCallback callBackSyncSuccess) {
        // Shares isSyncing, syncMissions and syncRet with syncClassifyWithServer, so only one of
        // the two syncs can run at a time.
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        syncRet = 0;
        Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
            @Override
            protected Boolean runBackground(Void input) {
                List<NoteClasslfyInfo> classlfyLocationList = getClasslfyGuestLocationList();

                final List<NoteClasslfyInfo> noteClasslfyInfosAdd = new ArrayList<>();

                for (NoteClasslfyInfo noteClasslfyInfo : classlfyLocationList) {
                    // Rows flagged as deleted that already have a server id are skipped; every
                    // other guest row is queued as an add.
                    if (noteClasslfyInfo.getIsDel() == 1 && noteClasslfyInfo.getId() > 0) {
                    } else {
                        noteClasslfyInfosAdd.add(noteClasslfyInfo);
                    }
                }
                // The whole batch is counted before any request goes out, for the same reason as
                // in syncClassifyWithServer.
                if (noteClasslfyInfosAdd.size() > 0) {
                    syncMissions.addAndGet(noteClasslfyInfosAdd.size());
                }

                if (noteClasslfyInfosAdd.size() > 0) {
                    for (final NoteClasslfyInfo noteClasslfyInfo : noteClasslfyInfosAdd) {
                        try {
                            NoteCore.getInstance().getClasslfyModule().operClasslfyInfo(OPER_TYPE_ADD, 0, noteClasslfyInfo.getName(),
                                    noteClasslfyInfo.getC_client_id(), new HttpApiCallBack<ClasslfyOperRs>(null) {
                                        @Override
                                        public void onResult(int errCode, String errMsg, ClasslfyOperRs totalRs) {
                                            if (errCode == 0) {
                                                /**
                                                 * 同步成功后只把本地记录id更新
                                                 * ,userid和iguid等用户下的记录不会变的，服务器返回啥就存啥
                                                 */
                                                NoteClasslfyInfo noteClassify = totalRs.getCategory();
                                                noteClassify.setUserId(totalRs.getUser_id());
                                                noteClassify.setC_client_id(noteClasslfyInfo.getC_client_id());
                                                noteClassify.setIsUpload(1);

                                                NoteCore.getInstance().getClasslfyModule().editClasslfyLocation(noteClassify);

                                                // 记录最后更新时间
                                                ConfigMng.getInstance().saveLongKey("app_note_update_time", noteClassify.getUpdate_time());
                                                ConfigMng.getInstance().commitSync();
                                            } else {
                                                // Unlike the normal add path, -2000 removes the
                                                // local row and also records the code, so the sync
                                                // reports failure.
                                                if (errCode == -2000) {
                                                    NoteCore.getInstance().getClasslfyModule().delClasslfyLocation(noteClasslfyInfo.getC_client_id().longValue());
                                                }
                                                syncRet = errCode;
                                            }
                                            finishATask(syncRet, callBackSyncSuccess);
                                        }
                                    });
                        } catch (Exception e) {
                            finishATask(syncRet, callBackSyncSuccess);
                        }
                    }
                }

                if (noteClasslfyInfosAdd.isEmpty()) {
                    checkSyncTaskFinish(0, callBackSyncSuccess);
                }
                return null;
            }
        });
    }
}
