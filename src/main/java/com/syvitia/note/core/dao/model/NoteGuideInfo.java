/*
 * Plain data holder for a guide note's id, title, content and isDel flag, with an empty
 * constructor and an all-field constructor.
 */
package com.syvitia.note.core.dao.model;

/**
 * A guide note, keyed by id.
 */
public class NoteGuideInfo {

    private Long id;
    private String title;
    private String content;
    /**
     * Integer rather than int, so the flag may be null when unset.
     */
    private Integer isDel;

    public NoteGuideInfo() {
    }

    public NoteGuideInfo(Long id, String title, String content, Integer isDel) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.isDel = isDel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getIsDel() {
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }
}
