/*
 * User-info callback that uploads a new note. Unless the user-info check fails, it uploads
 * attached files first and then the note content with the given category ids. On success it stores
 * the server id, keeps the latest update time and puts the note into the sort items or calls the
 * view's onSelectAllDone. Each step starts from the previous callback. Unlike the edit path in
 * NoteContentPresenter, no ShareNoteEvent is posted on either outcome.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.util.Logger;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.note.model.FileInfo;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.SubmitCallback;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public final class SubmitNoteCallback extends HttpApiCallBack {
    final NoteContentPresenter presenter;
    final List categoryIds;
    final NoteInfo noteInfo;
    final NoteContentEvent event;

    public SubmitNoteCallback(NoteContentPresenter presenter, CallbackOwner requestLifecycle, NoteInfo noteInfo, List list, NoteContentEvent noteContentEvent) {
        super(requestLifecycle);
        this.presenter = presenter;
        this.noteInfo = noteInfo;
        this.categoryIds = list;
        this.event = noteContentEvent;
    }

    @Override
    public final void onResult(int errCode, String errMsg, Object result) {
        UserInfoRs userInfoRs = (UserInfoRs) result;
        // Continues on a failed call, on a null result, or when the result has a user. Only a
        // successful result with a null user stops it, with error -1.
        if (errCode != 0 || userInfoRs == null || userInfoRs.getUser() != null) {
            final NoteInfo noteInfo = this.noteInfo;
            final List list = this.categoryIds;
            final NoteContentEvent noteContentEvent = this.event;
            NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(this.noteInfo, new SubmitCallback() {
                @Override
                public final void onSyncFail(int retCode) {
                    Logger.d("NotePresenter", "submit error " + retCode);
                    // Code 999 calls the view's onDeleteSelected when a view is set. Other codes
                    // are only logged.
                    if (retCode == 999 && SubmitNoteCallback.this.presenter.view != null) {
                        SubmitNoteCallback.this.presenter.view.onDeleteSelected();
                    }
                }

                @Override
                public final void onSyncSuccess(Object result) {
                    Logger.d("NotePresenter", "submit file success " + noteInfo.getNote_client_id());
                    // A result that parses below 0 ends the chain silently.
                    if (TypeUtil.parseInt(result) < 0) {
                        return;
                    }
                    // Marked pending before the request, so a failed submit leaves isUpload at 0
                    // on the entity.
                    noteInfo.setIsUpload(0);
                    ArrayList<FileInfo> files = new ArrayList<>();
                    // files is passed in empty and serialized right after this call, so whatever
                    // the call adds is sent along with the content.
                    Object submitContent = NoteCore.getInstance().getNoteModule().getSubmitContent(noteInfo.getType().intValue(), noteInfo.getNote_client_id().longValue(), files);
                    String json = GsonUtil.getInstance().toJson(files);
                    Logger.d("NotePresenter", "prepare submit note..");
                    // With null content no request is made.
                    if (submitContent != null) {
                        try {
                            // The event's isGuide flag is sent as 1, and every other note is sent
                            // as 0.
                            NoteCore.getInstance().getNoteModule().noteSubmit(noteInfo.getType().intValue(), noteInfo.getNote_client_id().longValue(), json, submitContent, noteInfo.getConfig(), list, noteContentEvent.isGuide ? 1 : 0, new HttpApiCallBack(SubmitNoteCallback.this.presenter.getRequestLifecycle()) {
                                @Override
                                public final void onResult(int submitCode, String submitMsg, Object submitObj) {
                                    NoteInfoRs noteInfoRs = (NoteInfoRs) submitObj;
                                    Logger.d("NotePresenter", "submit note success");
                                    if (submitCode == 0) {
                                        NoteInfos note = noteInfoRs.getNote();
                                        noteInfo.setNoteId(note.getId());
                                        noteInfo.setUpdateTime(note.getUpdate_time());
                                        noteInfo.setIsUpload(1);
                                        NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                        // commitSync writes the server's update time at once.
                                        ConfigMng.getInstance().saveLongKey("app_note_update_time", note.getUpdate_time());
                                        ConfigMng.getInstance().commitSync();
                                        SubmitNoteCallback.this.presenter.view.onNoteCheckChanged(noteInfo, true);
                                        // onSelectAllDone is called only in the all-categories
                                        // view (-1), with key_default_sort_type false and main
                                        // data type 0. Any other case adds the note's client id to
                                        // the sort items instead.
                                        if (NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory() != -1 || ConfigMng.getInstance().loadBooleanKey("key_default_sort_type", false) || ConfigMng.getMainDataType() != 0) {
                                            List<Long> sortIds = new ArrayList<>();
                                            sortIds.add(noteInfo.getNote_client_id());
                                            NoteCore.getInstance().getNoteModule().addSortItem(sortIds);
                                            return;
                                        }
                                        SubmitNoteCallback.this.presenter.view.onSelectAllDone();
                                        return;
                                    }
                                    // Any non-zero submit code shows its error. The note keeps
                                    // isUpload 0.
                                    ErrorCodeUtil.showError(submitCode);
                                }
                            });
                        } catch (Exception unused) {
                        }
                    }
                }
            });
        } else {
            ErrorCodeUtil.showError(-1);
        }
    }
}
