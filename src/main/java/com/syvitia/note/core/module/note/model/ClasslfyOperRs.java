package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

/**
 * Answer of /note/categoryOperate: the category as the server keeps it and the owner.
 */
public class ClasslfyOperRs {

    private NoteClasslfyInfo category;
    private Long user_id;

    public NoteClasslfyInfo getCategory() {
        return category;
    }

    public Long getUser_id() {
        return user_id;
    }
}
