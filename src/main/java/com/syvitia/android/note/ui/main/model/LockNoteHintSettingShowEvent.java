package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event: the hint about the note lock setting should show.
 */
public class LockNoteHintSettingShowEvent {

    public LockNoteHintSettingShowEvent() {
    }
}
