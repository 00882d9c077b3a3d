package com.syvitia.android.note.ui.calendar.model;

/**
 * The start-of-week setting changed; the calendar re-reads it.
 */
public class CalendarStartWeekUpdateEvent {
}
