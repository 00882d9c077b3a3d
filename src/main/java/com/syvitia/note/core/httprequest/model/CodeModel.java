package com.syvitia.note.core.httprequest.model;

/**
 * Result code and message of a server answer; code 0 is success.
 */
public class CodeModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
