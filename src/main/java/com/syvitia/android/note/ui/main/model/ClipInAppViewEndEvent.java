package com.syvitia.android.note.ui.main.model;

import com.syvitia.android.note.ui.main.view.ClipHintInAppView;

/**
 * EventBus event sent when the clipboard hint view is done; created is true when a note was made
 * from the clip.
 */
public class ClipInAppViewEndEvent {
    public ClipHintInAppView view;
    public boolean created;

    public ClipInAppViewEndEvent(ClipHintInAppView view) {
        this.view = view;
    }

    public ClipInAppViewEndEvent(ClipHintInAppView view, boolean created) {
        this.view = view;
        this.created = created;
    }
}
