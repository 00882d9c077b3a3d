/*
 * Loads and deletes a note's edit history, either from the local database or from the server.
 * Calls with type 1 work on local rows keyed by the note's local id. Other types send an HTTP
 * request keyed by the server id and build NoteInfoHistory entries from the response. Both paths
 * sort the entries and put a header entry with the item count at the front before calling
 * showHistoryList. itemType marks each entry as local (1), server (2) or header (3). The listener
 * field is checked for null before every callback.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.notecontent.contract.NoteHistoryView;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;

import android.text.TextUtils;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;

public class NoteHistoryPresenter extends BasePresenter implements NoteHistoryView {
    private final String TAG = NoteHistoryPresenter.class.getSimpleName();
    /**
     * Package-private and not final; every callback checks it for null before use.
     */
    NoteHistoryListener view;

    public NoteHistoryPresenter(NoteHistoryListener listener) {
        view = listener;
    }

    /**
     * For type 1 the local rows are deleted and the list is reloaded, so the listener gets a fresh
     * showHistoryList rather than onHistoryDeleteResult. For other types the server's error code
     * reaches onHistoryDeleteResult unchanged.
     */
    public final void deleteHistory(long localId, long serverId, int type) {
        if (type == 1) {
            NoteCore.getInstance().getNoteModule().delNoteInfoHistory(localId, 0L);
            // Passing serverId 0 with type 1 selects the local branch of loadHistory.
            loadHistory(localId, 0, 1);
        } else {
            // If starting the request throws, the exception is dropped and no callback reaches the
            // listener.
            try {
                NoteCore.getInstance().getNoteModule().delHistoryNotes(serverId,
                        new HttpApiCallBack(getCallbackHost()) {
                            @Override
                            public void onResult(int err, String errMsg, Object result) {
                                if (view != null) {
                                    view.onHistoryDeleteResult(err);
                                }
                            }
                        });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Type 1 reads the database in the background. Other types reach the server only when serverId
     * is above 0. With a serverId of 0 or below, nothing runs and the listener is never called.
     */
    public final void loadHistory(long localId, long serverId, int type) {
        if (type == 1) {
            Task.callInBackground(new AsyncResultCallable() {

                // Holds the list between runBackground and onResultUI; onResultUI ignores its
                // argument and reads this field instead.
                List<NoteInfoHistory> histories = new ArrayList<>();

                @Override
                public Object runBackground(Object inBackgroundResult) {
                    histories = NoteCore.getInstance().getNoteModule().getNoteInfoHistory(localId);
                    // Sorting happens before the header is inserted, so the header always stays at
                    // index 0.
                    NoteColorUtil.sortHistoryList(histories);
                    for (NoteInfoHistory item : histories) {
                        item.itemType = 1;
                    }
                    // Example: three stored rows become a four-item list, with a header whose
                    // itemCount is 3 followed by the three rows of itemType 1. With no rows, no
                    // header is added and an empty list is shown.
                    if (histories != null && histories.size() > 0) {
                        // header entry carrying the number of history items
                        NoteInfoHistory title = new NoteInfoHistory();
                        title.itemType = 3;
                        title.itemCount = histories.size();
                        histories.add(0, title);
                    }
                    return true;
                }

                @Override
                public void onResultUI(Object result) {
                    if (view != null) {
                        view.showHistoryList(histories);
                    }
                }
            });
        } else if (serverId > 0) {
            try {
                NoteCore.getInstance().getNoteModule().getHistoryNotes(serverId,
                        new HttpApiCallBack(getCallbackHost()) {
                            @Override
                            public void onResult(int err, String errMsg, Object result) {
                                // The cast runs before err is checked.
                                NoteInfoRs rs = (NoteInfoRs) result;
                                if (view != null && err == 0) {
                                    List<NoteInfos> list = rs.getList();
                                    List<NoteInfoHistory> newList = new ArrayList<>();
                                    // Entries without a client id are skipped, so they count
                                    // neither in the list nor in the header's itemCount.
                                    for (NoteInfos note : list) {
                                        if (note.getClient_id() != null) {
                                            NoteInfoHistory info = new NoteInfoHistory();
                                            info.setType(note.getType());
                                            info.setTopTime(note.getTop());
                                            info.setCategoryIds(note.getCategory_id());
                                            info.setSort(note.getSort());
                                            // plain JSON content is stored as is, anything else is encrypted
                                            if (note.getContent().startsWith("{")) {
                                                info.setContent(note.getContent());
                                            } else {
                                                info.setContent(AESUtil.getInstance().decrypt(
                                                        note.getContent()));
                                            }
                                            info.setNoteId(note.getId());
                                            info.setNote_client_id(note.getClient_id());
                                            info.setUpdateTime(note.getUpdate_time());
                                            info.setCreateTime(note.getAdd_time());
                                            // Server entries are marked uploaded and not deleted,
                                            // and each takes the user id of the whole response
                                            // rather than a per-note value.
                                            info.setIsUpload(1);
                                            info.setIsDel(0);
                                            info.setUserId(rs.getUser_id());
                                            // A config that is present and not the literal text
                                            // "null" is decrypted, kept raw, and parsed into
                                            // mNoteConfig, and its title wins. Only without such a
                                            // config is the title read from the content. Types 1
                                            // and 3 parse one ImageTextNote. Type 2 takes the
                                            // first VoicesNote and type 4 the first NTaskInfo, and
                                            // an empty list there leaves the title unset. Any
                                            // other type gets no title.
                                            if (!TextUtils.isEmpty(note.getConfig())
                                                    && !"null".equals(note.getConfig())) {
                                                String other = AESUtil.getInstance()
                                                        .decrypt(note.getConfig());
                                                info.setConfig(other);
                                                info.mNoteConfig = GsonUtil.getInstance()
                                                        .fromJson(other, NoteConfig.class);
                                                if (info.mNoteConfig != null) {
                                                    info.setTitle(info.mNoteConfig.getTitle());
                                                }
                                            } else if (note.getType() == 1 || note.getType() == 3) {
                                                ImageTextNote item = GsonUtil.getInstance()
                                                        .fromJson(info.getContent(),
                                                                new TypeToken<ImageTextNote>() {
                                                                }.getType());
                                                info.setTitle(item.getTitle());
                                            } else if (note.getType() == 2) {
                                                List<VoicesNote> json = GsonUtil.getInstance()
                                                        .fromJson(info.getContent(),
                                                                new TypeToken<List<VoicesNote>>() {
                                                                }.getType());
                                                if (json.size() > 0) {
                                                    info.setTitle(json.get(0).getTitle());
                                                }
                                            } else if (note.getType() == 4) {
                                                List<NTaskInfo> json = GsonUtil.getInstance()
                                                        .fromJson(info.getContent(),
                                                                new TypeToken<List<NTaskInfo>>() {
                                                                }.getType());
                                                if (json.size() > 0) {
                                                    info.setTitle(json.get(0).getTitle());
                                                }
                                            }
                                            info.deviceModel = note.getDevice_model();
                                            // Type 2 sets these apart from local entries (1) and
                                            // from the header (3).
                                            info.itemType = 2;
                                            newList.add(info);
                                        }

                                    }
                                    // Same order as the local path: sort, then add a header only
                                    // when at least one entry was kept.
                                    NoteColorUtil.sortHistoryList(newList);
                                    if (newList.size() > 0) {
                                        NoteInfoHistory title = new NoteInfoHistory();
                                        title.itemType = 3;
                                        title.itemCount = newList.size();
                                        newList.add(0, title);
                                    }
                                    view.showHistoryList(newList);
                                } else if (view != null) {
                                    // Reached on any non-zero err while a listener is set. The
                                    // screen is given an empty list.
                                    view.showHistoryList(new ArrayList<>());
                                }
                            }
                        });
            } catch (Exception ignored) {
            }
        }
    }
}
