/*
 * Searches notes by key and type on a background task and returns the sorted list to the listener
 * together with the query that produced it. It also offers a static read of the current account
 * from the user module.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import com.syvitia.android.note.ui.notecontent.contract.NoteQueryView;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.thread.AsyncResultCallable;

import bolts.Task;

import java.util.ArrayList;
import java.util.List;

public class NoteQueryPresenter extends BasePresenter implements NoteQueryView {
    private final String TAG = NoteQueryPresenter.class.getSimpleName();
    private NoteQueryListener view;

    public NoteQueryPresenter(NoteQueryListener listener) {
        this.view = listener;
    }

    public static AccountInfo getCurrAccountInfo() {
        return NoteCore.getInstance().getUserModule().getCurrAccountInfo();
    }

    /**
     * mode 1 searches calendar notes and any other value searches notes in general. The list is
     * sorted in the background. key and type are echoed back so the screen can match a result to
     * its query when several searches overlap.
     */
    public final void queryNotes(String key, int type, int mode) {
        Task.callInBackground(new AsyncResultCallable() {

            // Set in runBackground and read by onResultUI, which ignores its own argument.
            List<NoteInfo> notes = new ArrayList<>();

            @Override
            public Object runBackground(Object input) {
                if (mode == 1) {
                    notes = NoteCore.getInstance().getNoteModule().getCalendarNoteInfoByKey(key, type);
                } else {
                    notes = NoteCore.getInstance().getNoteModule().getNoteInfoByKey(key, type);
                }
                NoteColorUtil.sortNoteList(notes);
                return true;
            }

            @Override
            public void onResultUI(Object result) {
                if (view != null) {
                    view.onNotesLoaded(notes, key, type);
                }
            }
        });
    }
}
