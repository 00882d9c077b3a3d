package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.dao.model.NoteClasslfyInfo;

import java.util.List;

/**
 * Answer of /note/categoryList: the account's categories and its user id.
 */
public class ClasslfyRs {

    private List<NoteClasslfyInfo> list;
    private Long user_id;

    public List<NoteClasslfyInfo> getList() {
        return list;
    }

    public Long getUser_id() {
        return user_id;
    }
}
