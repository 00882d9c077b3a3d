package com.syvitia.note.core.module.account.model;

/**
 * Answer of sign-in and register: the account and its session token.
 */
public class LoginInfo {
    public UserInfo user;
    public String token;
}
