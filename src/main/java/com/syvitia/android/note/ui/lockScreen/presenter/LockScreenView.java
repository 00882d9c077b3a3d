/*
 * Contract implemented by LockScreenPresenter; results go back through LockScreenViewCallback,
 * showNotes after loadNotes and onNoteUpdated after createNote, with create true for the local
 * save and false after server acceptance.
 */
package com.syvitia.android.note.ui.lockScreen.presenter;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

public interface LockScreenView extends IPresenter {

    void loadNotes();

    String getLockPassword();

    void setLockPassword(String paramString);

    int getLockScreenAdTimesLeft();

    void createNote(String noteTxt);

    interface LockScreenViewCallback {

        void showNotes(List<NoteInfo> list);

        void onNoteUpdated(NoteInfo note, boolean create);
    }
  }
