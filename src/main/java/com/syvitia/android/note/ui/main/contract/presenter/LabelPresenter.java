/*
 * Wraps ClassifyPresenter for the task editor. The constructor turns a LabelView into the
 * ClassifyView the presenter reports to, passing each add result's code, label and new flag on
 * unchanged. createClassify and getAllClassify forward to addClassify and getClassifyList.
 */
package com.syvitia.android.note.ui.main.contract.presenter;

import com.syvitia.android.note.ui.main.contract.LabelContract;
import com.syvitia.android.note.ui.main.presenter.ClassifyContract;
import com.syvitia.android.note.ui.main.presenter.impl.ClassifyPresenter;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

import java.util.List;

/**
 * ClassifyPresenter under the names the task editor uses.
 */
public class LabelPresenter extends ClassifyPresenter {

    public LabelPresenter(final LabelContract.LabelView view) {
        super(new ClassifyContract.ClassifyView() {
            @Override
            public void onAddClassifyResult(int code, NoteClasslfyInfo classify, boolean isNew) {
                view.onLabelAdded(code, classify, isNew);
            }
        });
    }

    public static List<NoteClasslfyInfo> getAllClassify() {
        return getClassifyList();
    }

    public void createClassify(String name) {
        addClassify(name);
    }
}
