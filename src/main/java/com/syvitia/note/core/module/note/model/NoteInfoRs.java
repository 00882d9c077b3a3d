/*
 * Bundles note data in two shapes, a single NoteInfos and a list of them. Alongside these it
 * carries a boxed user id, a sort update time, a list of note ids and a sync time. Every field has
 * a plain getter and setter.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class NoteInfoRs {
    private NoteInfos note;
    private List<NoteInfos> list;
    /**
     * Boxed Long, so getUser_id returns null when it was never set, and unboxing that into a long
     * throws NullPointerException.
     */
    private Long user_id;
    private long sortUpdateTime;//情报的sortUpdateTime
    private List<Long> noteId;
    private long sync_time;
    public NoteInfos getNote() {
        return note;
    }

    public void setNote(NoteInfos note) {
        this.note = note;
    }

    public List<NoteInfos> getList() {
        return list;
    }

    public void setList(List<NoteInfos> list) {
        this.list = list;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public long getSortUpdateTime() {
        return sortUpdateTime;
    }

    public void setSortUpdateTime(long sortUpdateTime) {
        this.sortUpdateTime = sortUpdateTime;
    }

    public List<Long> getNoteId() {
        return noteId;
    }

    public void setNoteId(List<Long> noteId) {
        this.noteId = noteId;
    }

    public long getSync_time() {
        return sync_time;
    }

    public void setSync_time(long sync_time) {
        this.sync_time = sync_time;
    }
}
