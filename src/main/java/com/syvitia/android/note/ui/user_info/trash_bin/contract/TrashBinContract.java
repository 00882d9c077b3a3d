/*
 * Declares the presenter and view pair for the trash screen; the view toggles an empty state and
 * displays a list of notes.
 */
package com.syvitia.android.note.ui.user_info.trash_bin.contract;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

public interface TrashBinContract {
    interface TrashBinPresenter extends IPresenter {
    }

    interface TrashBinView {
        void showEmpty();

        void hideEmpty();

        void showNotes(List<NoteInfo> noteInfos);
    }
}
