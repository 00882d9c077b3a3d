/*
 * Links one local note id to one class id, like a row of a note-to-class table; both id getters
 * report 0 when a side is unset.
 */
package com.syvitia.note.core.dao.model;

public class NoteInfoOrClass {

    private Long id;
    private Long note_client_id;//本地Note
    private Long c_client_id;//类型

    public NoteInfoOrClass() {
    }

    public NoteInfoOrClass(Long id) {
        this.id = id;
    }

    public NoteInfoOrClass(Long id, Long note_client_id, Long c_client_id) {
        this.id = id;
        this.note_client_id = note_client_id;
        this.c_client_id = c_client_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNote_client_id() {
        return note_client_id == null ? 0L : note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

    /**
     * An unset class id reads as 0L, so a real class id of 0 looks the same as no class at all.
     */
    public Long getC_client_id() {
        return c_client_id == null ? 0L : c_client_id;
    }

    public void setC_client_id(Long c_client_id) {
        this.c_client_id = c_client_id;
    }

}
