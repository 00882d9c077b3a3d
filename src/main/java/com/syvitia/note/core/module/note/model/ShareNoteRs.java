package com.syvitia.note.core.module.note.model;

/**
 * Answer of /note/share/generate and /note/share/cancel: the note and its share id.
 */
public class ShareNoteRs {

    private long note_id;
    private String share_id;

    public long getNote_id() {
        return note_id;
    }

    public String getShare_id() {
        return share_id;
    }
}
