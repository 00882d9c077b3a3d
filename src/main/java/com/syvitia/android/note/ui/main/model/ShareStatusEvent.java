package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event telling whether the open note has a share link.
 */
public class ShareStatusEvent {
    public boolean isLinked;

    public ShareStatusEvent(boolean isLinked) {
        this.isLinked = isLinked;
    }
}
