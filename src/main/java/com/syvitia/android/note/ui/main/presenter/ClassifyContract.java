package com.syvitia.android.note.ui.main.presenter;

import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

/**
 * Creating labels (classify) from a note editor.
 */
public interface ClassifyContract {

    interface ClassifyView {
        /**
         * code 0: the label is saved; isNew is true when it was just created (else an existing or
         * updated copy). -2000: the free label limit is reached. Other codes are server errors.
         */
        void onAddClassifyResult(int code, NoteClasslfyInfo classify, boolean isNew);
    }
}
