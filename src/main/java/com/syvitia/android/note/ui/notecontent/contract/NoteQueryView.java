/*
 * Gives the callback for a finished note search, which returns the notes together with the key and
 * type they were searched with.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

public interface NoteQueryView extends IPresenter {
    interface NoteQueryListener {
        void onNotesLoaded(List<NoteInfo> notes, String key, int type);
    }
}
