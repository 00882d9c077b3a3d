/*
 * Gives the single callback a letter screen receives, with the note once it is ready.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfo;

public interface NoteLetterView extends IPresenter {
    interface NoteLetterListener {
        void onNoteReady(NoteInfo result);
    }
}
