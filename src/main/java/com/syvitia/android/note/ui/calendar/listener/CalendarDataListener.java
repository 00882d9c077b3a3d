package com.syvitia.android.note.ui.calendar.listener;

/**
 * Told when a change to the notes of a calendar day has been saved.
 */
public interface CalendarDataListener {
    void onSuccess();
}
