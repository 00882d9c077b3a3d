package com.syvitia.android.note.ui.calendar.model;

import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.List;

/**
 * Asks the calendar to recompute its marks. type: 0 reload all, 1 add the notes to the day,
 * 2 remove them from the day, 3 update them on the day, 4 marks loaded, 5 reload all and show notes.
 */
public class CalendarNoteInfoCalculateEvent {
    public int type;
    public CalendarInfo calendar;
    public List<NoteInfo> noteInfos;

    public CalendarNoteInfoCalculateEvent(int type, CalendarInfo calendar, List<NoteInfo> noteInfos) {
        this.type = type;
        this.calendar = calendar;
        this.noteInfos = noteInfos;
    }
}
