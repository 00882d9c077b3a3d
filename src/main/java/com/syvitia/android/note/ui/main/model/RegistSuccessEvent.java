package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event: a new account was registered and logged in.
 */
public class RegistSuccessEvent {

    public RegistSuccessEvent() {
    }
}
