package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event: the hint about locking notes should show.
 */
public class LockNoteHintShowEvent {

    public LockNoteHintShowEvent() {
    }
}
