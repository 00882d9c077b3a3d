package com.syvitia.note.core.module.note.model;

public class SubmitModel {

    /**
     * Boxed types let each field stay null when no value is set.
     */
    public Long note_id;
    public Integer status;
    public String config;
}
