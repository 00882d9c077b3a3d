package com.syvitia.android.note.ui.user_info.trash_bin.contract;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.base.lifecycle.CallbackOwner;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;

import java.util.List;

/**
 * Handles the permanent delete request. notesToDelete leaves the local store, while notesToRemove
 * leaves the displayed list.
 */
public final class TrashBinPresenterImpl$3 extends HttpApiCallBack {
    final List notesToDelete;
    final List notesToRemove;
    final TrashBinPresenterImpl presenter;

    public TrashBinPresenterImpl$3(TrashBinPresenterImpl presenter, CallbackOwner mb, List list, List list2) {
        super(mb);
        this.presenter = presenter;
        this.notesToDelete = list;
        this.notesToRemove = list2;
    }

  @Override
    public final void onResult(int errCode, String errMsg, Object result) {
        // Local deletion and list update happen only on success. On failure, nothing local
        // changes.
        if (errCode == 0) {
            NoteCore.getInstance().getNoteModule().delNoteInfos(this.notesToDelete);
            this.presenter.removeNotes(this.notesToRemove);
            ToastUtil.show(this.presenter.getAppContext().getString(R.string.index_txt_delete_done));
            return;
        }
        ToastUtil.show(ErrorCodeUtil.getMessage(errCode));
    }
}
