package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event sent when an image of the open note was deleted; operIndex is its position.
 */
public class DelImageEvent {
    public int operIndex;

    public DelImageEvent() {
    }
}
