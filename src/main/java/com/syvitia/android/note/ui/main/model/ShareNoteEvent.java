package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event with the result of a share-link request: TYPE1 succeeded, TYPE2 failed.
 */
public class ShareNoteEvent {
    public static final int TYPE1 = 1;
    public static final int TYPE2 = 2;

    public int type;
    /**
     * Server id of the note the request was for.
     */
    public long noteId;

    public ShareNoteEvent() {
    }
}
