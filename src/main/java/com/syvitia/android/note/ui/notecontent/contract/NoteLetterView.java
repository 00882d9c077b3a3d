package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.app.framework.wl.presenter.Presenter;
import com.syvitia.note.core.dao.model.NoteInfo;

public interface NoteLetterView extends Presenter {
    interface NoteLetterListener {
        /**
         * Listener kept by NoteLetterPresenter in its public view field.
         */
        void onNoteReady(NoteInfo result);
    }
}
