/*
 * Holds a letter listener and a context, and offers a static lookup of local letter data by time
 * through the note letter module.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import android.content.Context;

import com.syvitia.android.note.ui.notecontent.contract.NoteLetterView;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteLetterInfo;

public class NoteLetterPresenter extends BasePresenter implements NoteLetterView {
    private final String TAG = NoteLetterPresenter.class.getSimpleName();
    public NoteLetterListener view;
    private Context mContext;

    public NoteLetterPresenter(NoteLetterListener view, Context mContext) {
        this.view = view;
        this.mContext = mContext;
    }

    /**
     * Static, so callers need no presenter instance; the time value is passed to the module's
     * local lookup unchanged.
     */
    public static NoteLetterInfo getNoteLetterInfo(long time) {
        return NoteCore.getInstance().getNoteLetterModule().getNoteLetterLocal(time);
    }

}
