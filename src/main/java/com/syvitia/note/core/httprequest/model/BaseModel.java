package com.syvitia.note.core.httprequest.model;

/**
 * Envelope of every server answer: {code, msg, data}.
 */
public class BaseModel<T> extends CodeModel {

    private T data;

    public BaseModel() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
