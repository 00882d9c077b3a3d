/*
 * Pairs a NoteInfo with an int named reset, both behind plain getters and setters.
 */
package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.dao.model.NoteInfo;

public class NoteSortInfoRs {
    private NoteInfo note;
    /**
     * Reads as 0 when never set.
     */
    private int reset;
    public NoteInfo getNote() {
        return note;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }

    public int getReset() {
        return reset;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }
}
