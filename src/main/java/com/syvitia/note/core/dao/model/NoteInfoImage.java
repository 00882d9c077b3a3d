/*
 * Holds one image attached to a note: a local path, a server path, a byte size, a deletion flag
 * and the local id of the owning note. The numeric getters return zero when a field was never set,
 * so callers never get null from them, while the setters still accept null.
 */
package com.syvitia.note.core.dao.model;

public class NoteInfoImage {

    private Long id;
    private String imageUrl;//图片
    private String imageServerUrl;//图片
    private Long imageSize;//图片大小
    
    private Integer isDel;//是否删除，1已删除，0未删除
    private Long note_client_id;//本地note

    public NoteInfoImage() {
    }

    public NoteInfoImage(Long id) {
        this.id = id;
    }

    public NoteInfoImage(Long id, String imageUrl, String imageServerUrl, Long imageSize, Integer isDel, Long note_client_id) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageServerUrl = imageServerUrl;
        this.imageSize = imageSize;
        this.isDel = isDel;
        this.note_client_id = note_client_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageServerUrl() {
        return imageServerUrl;
    }

    public void setImageServerUrl(String imageServerUrl) {
        this.imageServerUrl = imageServerUrl;
    }

    public Long getImageSize() {
        // An unset size reads as 0L, so code that compares or sums sizes cannot tell an unknown
        // size from an empty image.
        return imageSize == null ? 0L : imageSize;
    }

    public void setImageSize(Long imageSize) {
        this.imageSize = imageSize;
    }

    public Integer getIsDel() {
        return isDel == null ? 0 : isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Long getNote_client_id() {
        return note_client_id == null ? 0L : note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

}
