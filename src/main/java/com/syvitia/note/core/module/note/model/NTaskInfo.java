package com.syvitia.note.core.module.note.model;

/**
 * One item of a checklist (type 4) note; the note content is the JSON of a List<NTaskInfo>.
 * status is 0 while open and 1 when done.
 */
public class NTaskInfo {

    private String title;
    private String text;
    private int status;
    private int colorPos;
    private long letterId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getColorPos() {
        return colorPos;
    }

    public void setColorPos(int colorPos) {
        this.colorPos = colorPos;
    }

    public long getLetterId() {
        return letterId;
    }

    public void setLetterId(long letterId) {
        this.letterId = letterId;
    }
}
