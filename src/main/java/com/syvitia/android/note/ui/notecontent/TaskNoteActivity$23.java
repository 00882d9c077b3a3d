/*
 * Subclassing TypeToken records the generic CalendarInfo type so Gson can read it at runtime.
 */
package com.syvitia.android.note.ui.notecontent;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;

final class TaskNoteActivity$23 extends TypeToken<CalendarInfo> {
    final TaskNoteActivity activity;

    TaskNoteActivity$23(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }
}
