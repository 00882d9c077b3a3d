package com.syvitia.android.note.ui.main.model;

/**
 * EventBus event: the calendar import dialog should show.
 */
public class CalendarImportDialogShowEvent {

    public CalendarImportDialogShowEvent() {
    }
}
