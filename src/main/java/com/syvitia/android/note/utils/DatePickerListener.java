/*
 * Handles the date step of a date-then-time picker for a single note: it writes the picked date
 * into the RemindUtils calendar, then opens a 24-hour time picker seeded from baseTime, whose
 * result completes that calendar and opens the repeat choice list.
 */
package com.syvitia.android.note.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final RemindUtils remindUtils;
	final Activity context;
	final NoteInfo noteInfo;
	final Calendar baseTime;

	public DatePickerListener(RemindUtils remindUtils, Activity context, NoteInfo noteInfo, Calendar baseTime) {
		this.remindUtils = remindUtils;
		this.context = context;
		this.noteInfo = noteInfo;
		this.baseTime = baseTime;
	}

	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		// Only year, month and day change here; the time of day stays whatever the calendar held
		// until the time picker fills it.
		this.remindUtils.calendar.set(year, month, dayOfMonth);
		final AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		TimePickerDialog timeDialog = new TimePickerDialog(this.context,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						remindUtils.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						remindUtils.calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed so the alarm lands on the picked minute; milliseconds
						// are left untouched.
						remindUtils.calendar.set(Calendar.SECOND, 0);
						// Wrapped in a one-element list because showRemindChoices and the reminder
						// code work on lists of notes.
						List<NoteInfo> notes = new ArrayList<>();
						notes.add(noteInfo);
						RemindUtils.showRemindChoices(remindUtils, context, notes, alarmManager);
					}
				},
				this.baseTime.get(Calendar.HOUR_OF_DAY),
				this.baseTime.get(Calendar.MINUTE),
				true
		);
		timeDialog.show();
	}
}
