package com.syvitia.android.note.desk_widget.bean;

/**
 * One widget's binding: the widget type and the client id of the note it shows. Stored by
 * NoteWidgetManager as JSON, keyed by widget id.
 */
public class NoteDeskWidgetInfo {
    public int type;
    public long noteId;
    /**
     * Set while NoteWidgetManager prunes bindings of removed widgets; not stored.
     */
    public transient boolean tempDelFlag;

    public NoteDeskWidgetInfo() {
    }
}
