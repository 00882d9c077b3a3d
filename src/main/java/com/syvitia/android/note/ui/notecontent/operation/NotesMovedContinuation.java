/*
 * Bolts continuation that ignores the finished task's result and error, passes its notes to the
 * presenter view's onNotesMoved, then calls onStartSelect on the UI listener.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class NotesMovedContinuation implements Continuation<Object, Object> {
    final NoteContentPresenter presenter;
    final List notes;

    public NotesMovedContinuation(NoteContentPresenter presenter, List list) {
        this.presenter = presenter;
        this.notes = list;
    }

    @Override
    public final Object then(Task<Object> task) throws Exception {
        // Reads view when it runs, so a view replaced on the presenter after construction is the
        // one notified.
        this.presenter.view.onNotesMoved(this.notes);
        this.presenter.view.onStartSelect();
        return null;
    }
}
