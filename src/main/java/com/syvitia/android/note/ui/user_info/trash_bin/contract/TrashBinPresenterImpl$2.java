package com.syvitia.android.note.ui.user_info.trash_bin.contract;

import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

import java.util.List;

/**
 * Handles the restore request. On success it clears the recover flag of every note and saves the
 * notes locally.
 */
public final class TrashBinPresenterImpl$2 extends HttpApiCallBack {
    final TrashBinPresenterImpl presenter;
    final List notes;

    public TrashBinPresenterImpl$2(TrashBinPresenterImpl presenter, CallbackOwner mb, List list) {
        super(mb);
        this.presenter = presenter;
        this.notes = list;
    }

    @Override
    public final void onResult(int errCode, String errMsg, Object result) {
        if (errCode == 0) {
            for (NoteInfo noteInfo : (List<NoteInfo>) this.notes) {
                noteInfo.setIsRecover(0);
                // The whole list is saved after each flag change.
                NoteCore.getInstance().getNoteModule().saveNoteInfos(this.notes);
            }
            return;
        }
        // On failure only the error message is shown, and local notes stay unchanged.
        ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
    }
}
