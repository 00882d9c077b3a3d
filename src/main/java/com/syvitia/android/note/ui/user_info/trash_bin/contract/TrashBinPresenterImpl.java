/*
 * Builds the trash list by paging the server's trashed notes 30 at a time into local NoteInfo
 * objects, then merging them with cachedNotes, and lets the user recover or permanently delete
 * selections. The trashNotes field is shared state: loadNotes creates it and appends each page to
 * it, and removeNotes, recoverNotes and deleteNotes shrink it, so loadNotes must have run before
 * those. cachedNotes must be assigned by the caller before the last page arrives, because the
 * merge iterates it. Recover and delete update local storage and send a request only for notes
 * with a server id, finishing in RecoverCallback or DeleteCallback.
 */
package com.syvitia.android.note.ui.user_info.trash_bin.contract;

import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.SubmitModel;
import com.syvitia.note.core.utils.AESUtil;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public final class TrashBinPresenterImpl extends BasePresenter implements TrashBinContract.TrashBinPresenter {
    /**
     * Locally held trash notes, set from outside. Entries whose client id matches a server note
     * are removed from this list during the merge.
     */
    public List<NoteInfo> cachedNotes;
    List<NoteInfo> trashNotes;
    /**
     * Offset of the next page request. It grows by 30 per full page and is never reset here.
     */
    public int pageIndex = 0;
    public TrashBinContract.TrashBinView view;

    public TrashBinPresenterImpl(TrashBinContract.TrashBinView view) {
        this.view = view;
    }

    /**
     * startIndex is the offset sent to the server. Each call appends to trashNotes rather than
     * replacing it.
     */
    public final void loadNotes(int startIndex) {
        if (this.trashNotes == null) {
            this.trashNotes = new ArrayList();
        }
        NoteCore.getInstance().getNoteModule().getNoteInfoList(1, startIndex, 30, new HttpApiCallBack(getCallbackHost()) {
            @Override
            public final void onResult(int errCode, String errMsg, Object rs) {
                NoteInfoRs noteInfoRes = (NoteInfoRs) rs;
                // If the call succeeds but the response has no list, it is treated as an empty last page.
                if (errCode == 0 && noteInfoRes != null) {
                    List<NoteInfos> noteInfosList = noteInfoRes.getList() != null ? noteInfoRes.getList() : new ArrayList<NoteInfos>();
                    if (noteInfosList != null) {
                        // Converts one server record into a NoteInfo, copying type, top time,
                        // category, ids and timestamps, and taking the user id from the response.
                        for (NoteInfos noteInfos : noteInfosList) {
                            NoteInfo trashNote = new NoteInfo();
                            trashNote.setType(noteInfos.getType());
                            trashNote.setTopTime(noteInfos.getTop());
                            trashNote.setCategoryIds(noteInfos.getCategory_id());
                            // Plain JSON content is kept as is, anything else is encrypted
                            if (noteInfos.getContent().startsWith("{")) {
                                trashNote.setContent(noteInfos.getContent());
                            } else {
                                trashNote.setContent(AESUtil.getInstance().decrypt(noteInfos.getContent()));
                            }
                            if (!TextUtils.isEmpty(noteInfos.getConfig())) {
                                try {
                                    // If decryption throws, or fromJson yields null so
                                    // getCalendarTime throws, the catch replaces the config
                                    // already set with the JSON of a default NoteConfig.
                                    String config = AESUtil.getInstance().decrypt(noteInfos.getConfig());
                                    trashNote.setConfig(config);
                                    NoteConfig noteConfig = GsonUtil.getInstance().fromJson(config, new TypeToken<NoteConfig>() {
                                    }.getType());
                                    trashNote.setCalendarTime(noteConfig.getCalendarTime());
                                } catch (Exception e) {
                                    NoteConfig noteConfig = new NoteConfig();
                                    trashNote.setConfig(GsonUtil.getInstance().toJson(noteConfig));
                                }
                            }
                            trashNote.setNoteId(noteInfos.getId());
                            trashNote.setNote_client_id(noteInfos.getClient_id());
                            trashNote.setUpdateTime(noteInfos.getUpdate_time());
                            trashNote.setCreateTime(noteInfos.getAdd_time());
                            // Every note built from the server is flagged as uploaded and with the
                            // delete flag at 0.
                            trashNote.setIsUpload(1);
                            trashNote.setIsDel(0);
                            trashNote.setUserId(noteInfoRes.getUser_id());
                            // The config string is parsed again into mNoteConfig so its colour
                            // position can set the background colour.
                            trashNote.mNoteConfig = GsonUtil.getInstance().fromJson(trashNote.getConfig(), NoteConfig.class);
                            if (trashNote.mNoteConfig != null) {
                                trashNote.setBgColor(trashNote.mNoteConfig.getColorPos());
                            }
                            NoteColorUtil.prepareNote(trashNote);
                            trashNotes.add(trashNote);
                        }
                        // A full page means more notes may follow
                        if (noteInfosList.size() >= 30) {
                            pageIndex += 30;
                            // Recursion pages through the trash. For 65 notes: offset 0 returns
                            // 30, offset 30 returns 30, offset 60 returns 5, and only that last
                            // call merges and shows the list.
                            loadNotes(pageIndex);
                        } else {
                            // For each server note, drops at most one cached note with the same
                            // non-null client id. The break is needed because removing from
                            // cachedNotes inside its for-each would otherwise throw
                            // ConcurrentModificationException on the next step.
                            for (NoteInfo noteInfo : trashNotes) {
                                for (NoteInfo item : cachedNotes) {
                                    if (item.getNote_client_id() != null && item.getNote_client_id().equals(noteInfo.getNote_client_id())) {
                                        cachedNotes.remove(item);
                                        break;
                                    }
                                }
                            }
                            for (NoteInfo noteInfo : cachedNotes) {
                                NoteColorUtil.prepareNote(noteInfo);
                            }
                            // Cached notes that survive the merge go after the server notes in the
                            // shown list.
                            trashNotes.addAll(cachedNotes);
                            view.showNotes(trashNotes);
                        }
                    }
                } else {
                    ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
                    // On failure, the pages already fetched are discarded. The following loop then
                    // matches nothing, so every cached note is shown.
                    trashNotes.clear();
                    for (NoteInfo noteInfo : trashNotes) {
                        for (NoteInfo item : cachedNotes) {
                            if (item.getNote_client_id() != null && item.getNote_client_id().equals(noteInfo.getNote_client_id())) {
                                cachedNotes.remove(item);
                                break;
                            }
                        }
                    }
                    for (NoteInfo noteInfo : cachedNotes) {
                        NoteColorUtil.prepareNote(noteInfo);
                    }
                    trashNotes.addAll(cachedNotes);
                    view.showNotes(trashNotes);
                }
            }
        });
    }

    /**
     * Removal uses List.remove(Object), so it depends on NoteInfo equality. showNotes runs even
     * when the list is empty, right after showEmpty.
     */
    public final void removeNotes(List<NoteInfo> notes) {
       for (NoteInfo info: notes){
           trashNotes.remove(info);
       }
       if (trashNotes.size() <= 0) {
           view.showEmpty();
       }
        view.showNotes(trashNotes);
    }


    /**
     * Restores the notes: locally they leave the trash at once, and the ones the server knows are
     * marked for the recover request, whose answer ($2) clears that mark.
     */
    public final void recoverNotes(List<NoteInfo> notes) {
        List<SubmitModel> submitModels = new ArrayList<>();
        List<NoteInfo> serverNotes = new ArrayList<>();
        // All notes lose their delete flag and delete time. Only those with a non-null, non-zero
        // server id are marked as recovering and sent. For three notes of which one is local-only,
        // two SubmitModels are built.
        for (NoteInfo info : notes) {
            info.setIsDel(0);
            info.setDeleteTime(0L);
            if (info.getNoteId() != null && info.getNoteId() != 0) {
                info.setIsRecover(1);
                SubmitModel submitModel = new SubmitModel();
                submitModel.note_id = info.getNoteId();
                // Calendar notes are restored with status 3 and all others with 0.
                submitModel.status = info.getCalendarTime() != null && info.getCalendarTime() > 0 ? 3 : 0;
                submitModels.add(submitModel);
                serverNotes.add(info);
            }
        }
        // All notes are saved and removed from the list before the request, so the screen changes
        // even if the server call fails.
        NoteCore.getInstance().getNoteModule().saveNoteInfos(notes);
        removeNotes(notes);
        if (submitModels.size() > 0) {
            NoteCore.getInstance().getNoteModule().recoverNote(submitModels,
                    new RecoverCallback(this, getCallbackHost(), serverNotes));
        }
    }

    /**
     * Deletes the notes for good. Notes the server knows go only after it confirms ($3); notes it
     * never had go at once.
     */
    public final void deleteNotes(List<NoteInfo> notes) {
        // noteIds holds non-zero server ids and clientIds holds non-null client ids, which the
        // local delete uses.
        List<Long> noteIds = new ArrayList<>();
        List<Long> clientIds = new ArrayList<>();
        for (NoteInfo info : notes) {
            if (info.getNoteId() != null && info.getNoteId() != 0) {
                noteIds.add(info.getNoteId());
            }
            if (info.getNote_client_id() != null) {
                clientIds.add(info.getNote_client_id());
            }
        }
        // If any note has a server id, the whole clientIds list goes to the callback. In a mixed
        // selection, the local-only notes then also wait for the server's success.
        if (noteIds.size() > 0) {
            NoteCore.getInstance().getNoteModule().realDeleteNote(noteIds,
                    new DeleteCallback(this, getCallbackHost(), clientIds, notes));
        } else {
            NoteCore.getInstance().getNoteModule().delNoteInfos(clientIds);
            removeNotes(notes);
            ToastUtil.show(getAppContext().getString(R.string.index_txt_delete_done));
        }
    }

    public static final class RecoverCallback extends HttpApiCallBack {
        final TrashBinPresenterImpl presenter;
        /**
         * Holds only the notes that were sent to the server.
         */
        final List notes;

        public RecoverCallback(TrashBinPresenterImpl presenter, CallbackOwner owner, List notes) {
            super(owner);
            this.presenter = presenter;
            this.notes = notes;
        }

        @Override
        public final void onResult(int errCode, String errMsg, Object result) {
            // On success, the recovering mark is cleared and the notes are saved again. On
            // failure, a toast is shown and the notes stay marked as recovering in local storage.
            if (errCode == 0) {
                for (NoteInfo noteInfo : (List<NoteInfo>) this.notes) {
                    noteInfo.setIsRecover(0);
                    NoteCore.getInstance().getNoteModule().saveNoteInfos(this.notes);
                }
                return;
            }
            ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
        }
    }

    public static final class DeleteCallback extends HttpApiCallBack {
        /**
         * Client ids of type Long, not NoteInfo objects. They are used to delete the local rows.
         */
        final List notesToDelete;
        /**
         * The NoteInfo objects to drop from the presenter's list.
         */
        final List notesToRemove;
        final TrashBinPresenterImpl presenter;

        public DeleteCallback(TrashBinPresenterImpl presenter, CallbackOwner owner, List notesToDelete, List notesToRemove) {
            super(owner);
            this.presenter = presenter;
            this.notesToDelete = notesToDelete;
            this.notesToRemove = notesToRemove;
        }

        @Override
        public final void onResult(int errCode, String errMsg, Object result) {
            if (errCode == 0) {
                NoteCore.getInstance().getNoteModule().delNoteInfos(this.notesToDelete);
                this.presenter.removeNotes(this.notesToRemove);
                ToastUtil.show(this.presenter.getAppContext().getString(R.string.index_txt_delete_done));
                return;
            }
            ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
        }
    }
}
