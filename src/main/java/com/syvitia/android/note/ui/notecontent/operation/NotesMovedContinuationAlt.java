/*
 * Same behaviour as NotesMovedContinuation: it reports the notes as moved to the presenter's view,
 * then restarts selection, whatever the preceding task returned.
 */
package com.syvitia.android.note.ui.notecontent.operation;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

public final class NotesMovedContinuationAlt implements Continuation<Object, Object> {
    final NoteContentPresenter presenter;
    final List notes;

    public NotesMovedContinuationAlt(NoteContentPresenter presenter, List list) {
        this.presenter = presenter;
        this.notes = list;
    }

    @Override
    public final Object then(Task<Object> task) throws Exception {
        // Reads view when it runs, not at construction.
        this.presenter.view.onNotesMoved(this.notes);
        this.presenter.view.onStartSelect();
        return null;
    }
}
