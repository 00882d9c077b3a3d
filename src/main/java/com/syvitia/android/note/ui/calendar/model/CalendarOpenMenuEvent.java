package com.syvitia.android.note.ui.calendar.model;

/**
 * The calendar title's menu button was tapped; the host opens its side menu.
 */
public class CalendarOpenMenuEvent {
}
