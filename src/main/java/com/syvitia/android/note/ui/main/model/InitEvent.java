package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event sent when the account start-up (login or guest init) finished.
 */
public class InitEvent {
    public boolean succeed;

    public InitEvent() {
    }

    public InitEvent(boolean succeed) {
        this.succeed = succeed;
    }
}
