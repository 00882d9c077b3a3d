/*
 * Holds one account as read from the server, with its cloud space total and use; only the name can
 * be set afterwards, and everything else is read through getters.
 */
package com.syvitia.note.core.module.account.model;

/**
 * Account as the server sends it, with its cloud space total and use.
 */
public class UserInfo {

    private long id;
    private String name;
    private String email;
    private String photo;
    /**
     * These space values have no setters, so they keep the value the object was filled with (0 by
     * default).
     */
    private long total_space;
    private long use_space;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoto() {
        return photo;
    }

    public long getTotal_space() {
        return total_space;
    }

    public long getUse_space() {
        return use_space;
    }
}
