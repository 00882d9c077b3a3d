package com.syvitia.android.note.ui.login.model;

/**
 * Posted on EventBus when the signed-in account changes (login or logout).
 */
public class LoginTypeChangeEvent {
    /** Set when the last change was a logout. */
    public static boolean isLogout;

    public LoginTypeChangeEvent() {
    }
}
