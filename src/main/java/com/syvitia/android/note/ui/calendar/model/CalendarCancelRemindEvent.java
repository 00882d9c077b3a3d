package com.syvitia.android.note.ui.calendar.model;

import java.util.List;

/**
 * Posted when reminders of notes were cancelled (e.g. the notes were deleted); the calendar reloads.
 */
public class CalendarCancelRemindEvent {
    public List noteClientIds;

    public CalendarCancelRemindEvent(List noteClientIds) {
        this.noteClientIds = noteClientIds;
    }
}
