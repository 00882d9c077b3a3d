package com.syvitia.note.core.dao.model;

/**
 * A banner ad from the server, keyed by id; isClose = 1 once the user closed it.
 */
public class NoteInfoAd {

    private Long id;
    private Integer isClose;

    public NoteInfoAd() {
    }

    public NoteInfoAd(Long id, Integer isClose) {
        this.id = id;
        this.isClose = isClose;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsClose() {
        return isClose;
    }

    public void setIsClose(Integer isClose) {
        this.isClose = isClose;
    }
}
