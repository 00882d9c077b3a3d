/*
 * Applies the date picked in the date dialog to the open note and ends date selection in the top
 * bar.
 */
package com.syvitia.android.note.ui.notecontent;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class TaskNoteActivity$8 implements DatePickerDialog.OnDateSetListener {
    final TaskNoteActivity activity;

    TaskNoteActivity$8(TaskNoteActivity taskNoteActivity) {
        this.activity = taskNoteActivity;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        Calendar instance = Calendar.getInstance();
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the picker's month is zero-based
        // like Calendar's, so it is set unchanged, and the time of day keeps the current clock
        // values.
        instance.set(1, i);
        instance.set(2, i2);
        instance.set(5, i3);
        // The presenter takes a list, so the single note is wrapped in one.
        List arrayList = new ArrayList();
        arrayList.add(this.activity.noteInfo);
        this.activity.notePresenter.setNotesDate(arrayList, instance);
        this.activity.topSelBar.setDateSelecting(false);
    }
}
