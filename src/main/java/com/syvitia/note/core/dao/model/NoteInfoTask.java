/*
 * Carries one task entry of a note: its id, title, text, an integer status and the local id of the
 * note it belongs to. Its key field is task_id, and that getter returns the raw value, so it may
 * be null, whereas status and note id fall back to 0 when unset.
 */
package com.syvitia.note.core.dao.model;

public class NoteInfoTask {

    private Long task_id;//Task的id
    private String text;//文本内容
    private Integer status;//Task状态
    private String title;
    private Long note_client_id;//本地note

    public NoteInfoTask() {
    }

    public NoteInfoTask(Long task_id) {
        this.task_id = task_id;
    }

    public NoteInfoTask(Long task_id, String text, Integer status, String title, Long note_client_id) {
        this.task_id = task_id;
        this.text = text;
        this.status = status;
        this.title = title;
        this.note_client_id = note_client_id;
    }

    public Long getTask_id() {
        return this.task_id;
    }

    public void setTask_id(Long task_id) {
        this.task_id = task_id;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getStatus() {
        // A status that was never set reads as 0, the same as an explicit 0.
        return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getNote_client_id() {
        return note_client_id == null ? 0L : note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

}
