package com.syvitia.note.core.module.note.model;

/**
 * Answer of /note/share/generate and /note/share/cancel: the note's share id.
 */
public class ShareNoteRs {

    private String share_id;

    public String getShare_id() {
        return share_id;
    }
}
