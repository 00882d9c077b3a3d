package com.syvitia.note.core.module.note.model;

/**
 * One note as the server sends it. content and config are AES text (content may also be plain
 * JSON starting with "{"); category_id is the JSON array text of the server category ids.
 */
public class NoteInfos {

    private Long id;
    private Long client_id;
    private Integer type;
    private Long top;
    private Long sort;
    private String category_id;
    private String content;
    private String config;
    private Long update_time;
    private Long add_time;
    private String device_model;

    public Long getId() {
        return id;
    }

    public Long getClient_id() {
        return client_id;
    }

    public Integer getType() {
        return type;
    }

    public Long getTop() {
        return top;
    }

    public Long getSort() {
        return sort;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getContent() {
        return content;
    }

    public String getConfig() {
        return config;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public String getDevice_model() {
        return device_model;
    }
}
