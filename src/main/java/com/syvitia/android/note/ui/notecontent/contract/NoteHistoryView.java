/*
 * Gives the callbacks a note history screen receives: the history list to show and the result code
 * of a history deletion.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfoHistory;

import java.util.List;

public interface NoteHistoryView extends IPresenter {
    interface NoteHistoryListener {

        void showHistoryList(List<NoteInfoHistory> notes);

        void onHistoryDeleteResult(int result);
    }
}
