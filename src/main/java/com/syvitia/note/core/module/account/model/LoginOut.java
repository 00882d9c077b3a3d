package com.syvitia.note.core.module.account.model;

/**
 * Answer of /user/logout; only its code is read.
 */
public class LoginOut {
}
