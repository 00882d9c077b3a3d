package com.syvitia.android.note.ui.main.model;

import com.syvitia.note.core.dao.model.NoteLetterInfo;

/**
 * Letter paper of one letter id, cached by the list adapters so that every row using it shares
 * the loaded info (colours) instead of reading it from the database again.
 */
public class NoteLetterBgItem {
    /**
     * Null until a row with this letter id was bound.
     */
    public NoteLetterInfo letterInfo;

    public NoteLetterBgItem() {
    }
}
