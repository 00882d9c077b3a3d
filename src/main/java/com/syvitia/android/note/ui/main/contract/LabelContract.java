package com.syvitia.android.note.ui.main.contract;

import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

/**
 * Creating labels from a note editor (the same job as ClassifyContract, under the names the task
 * editor uses).
 */
public interface LabelContract {

    interface LabelView {
        /**
         * errCode 0: saved, isAdd true when just created; -2000: free label limit reached.
         */
        void onLabelAdded(int errCode, NoteClasslfyInfo classifyInfo, boolean isAdd);
    }
}
