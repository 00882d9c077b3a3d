package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event sent when a label (classify) was created or changed. type 1 means it came from a
 * note editor.
 */
public class NoteCreateTypeEvent {
    public int type;

    public NoteCreateTypeEvent() {
    }

    public NoteCreateTypeEvent(int type) {
        this.type = type;
    }
}
