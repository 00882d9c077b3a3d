package com.syvitia.android.note.ui.notecontent.model;

/**
 * Symbols used when a task list is written out as plain text: one line per task, each starting
 * with a ballot box, ticked for a done task.
 */
public final class TaskConstants {
    public static final String CHECKED_SYM = "\u2611 ";
    public static final String UNCHECKED_SYM = "\u2610 ";
    public static final String LINES_SEPARATOR = "\n";

    private TaskConstants() {
    }
}
