/*
 * Declares the callbacks a note list raises. They cover a click or check change on one note, bulk
 * checks, and restore, delete or move of the checked notes. Four argument-free calls mark the
 * steps of selection mode. NoteListCallbackAdapter implements every method as an empty body.
 */
package com.syvitia.android.note.ui.notecontent.contract;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

public interface NoteListCallback extends IPresenter {
    interface NoteListCallbackListener {

        void onNoteClicked(NoteInfo noteInfo);

        void onNoteCheckChanged(NoteInfo noteInfo, boolean select);

        void onNotesCheckedAll(boolean select, boolean withTrash, List<NoteInfo> checked);

        void onNotesChecked(boolean select, List<NoteInfo> checked);

        void onNotesRestored(List<NoteInfo> checked);

        void onNotesDeleted(List<NoteInfo> checked);

        void onNotesMoved(List<NoteInfo> checked);

        /**
         * These four selection callbacks carry no notes, so a receiver that needs the selection
         * must keep it from the check callbacks above.
         */
        void onStartSelect();

        void onDeleteSelected();

        void onCancelSelect();

        void onSelectAllDone();
    }

    /**
     * Both the class and each method are final, so instances can never react to events; it fits
     * where a listener argument is required but nothing should happen.
     */
    final class NoteListCallbackAdapter implements NoteListCallbackListener {

        @Override
        public final void onNoteClicked(NoteInfo noteInfo) {

        }

        @Override
        public final void onNoteCheckChanged(NoteInfo noteInfo, boolean select) {

        }

        @Override
        public final void onNotesCheckedAll(boolean select, boolean withTrash, List<NoteInfo> checked) {

        }

        @Override
        public final void onNotesChecked(boolean select, List<NoteInfo> checked) {
        }

        @Override
        public final void onNotesRestored(List<NoteInfo> checked) {

        }

        @Override
        public final void onNotesDeleted(List<NoteInfo> checked) {

        }

        @Override
        public final void onNotesMoved(List<NoteInfo> checked) {

        }

        @Override
        public final void onStartSelect() {

        }

        @Override
        public final void onDeleteSelected() {

        }

        @Override
        public final void onCancelSelect() {

        }

        @Override
        public final void onSelectAllDone() {

        }
    }
}
