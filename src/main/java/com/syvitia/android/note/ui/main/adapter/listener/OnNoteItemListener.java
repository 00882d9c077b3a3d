/*
 * Adapts the row callback to the search list's method names. Each final HomeCallback method only
 * forwards its argument to one abstract method here, so a subclass implements the abstract set
 * while rows keep calling the HomeCallback names.
 */
package com.syvitia.android.note.ui.main.adapter.listener;

import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.ui.main.model.NoteLetterBgItem;
import com.syvitia.note.core.dao.model.NoteInfo;

/**
 * The row callback (HomeCallback) under the names the search list uses; each HomeCallback call
 * goes to the method of the same meaning here.
 */
public abstract class OnNoteItemListener implements HomeCallback {

    public abstract boolean isEditMode();

    public abstract boolean isNoteSelected(NoteInfo noteInfo);

    public abstract void onNoteLongClick(NoteInfo noteInfo);

    public abstract void onNoteDelete(NoteInfo noteInfo);

    public abstract void onNoteSelect(NoteInfo noteInfo);

    public abstract NoteLetterBgItem getLetterBgItem(long id);

    public abstract void onNoteClick(NoteInfo noteInfo);

    public abstract void onCountChanged(int count);

    @Override
    public final void onItemClick(NoteInfo noteInfo) {
        onNoteClick(noteInfo);
    }

    @Override
    public final void onEnterSelectMode(NoteInfo noteInfo) {
        onNoteLongClick(noteInfo);
    }

    @Override
    public final void onSelect(NoteInfo noteInfo) {
        onNoteSelect(noteInfo);
    }

    @Override
    public final void onUnselect(NoteInfo noteInfo) {
        // Unselecting a row is reported as onNoteDelete, and the subclass decides what that does
        // to its selection.
        onNoteDelete(noteInfo);
    }

    @Override
    public final boolean isSelected(NoteInfo noteInfo) {
        return isNoteSelected(noteInfo);
    }

    @Override
    public final boolean isSelectable() {
        return isEditMode();
    }

    @Override
    public final void onItemChanged(int position) {
        // The position a row reports is passed on unchanged as the count argument.
        onCountChanged(position);
    }
}
