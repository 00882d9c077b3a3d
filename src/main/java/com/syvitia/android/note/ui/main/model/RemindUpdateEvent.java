/*
 * Carries a note's reminder to its listeners. The NoteInfo constructor copies the note's client
 * id, type and reminder date and time, and turns every null into 0. It leaves mCustomRemind and
 * hasNext for the sender to fill.
 */
package com.syvitia.android.note.ui.main.model;

import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.note.core.dao.model.NoteInfo;

/**
 * EventBus event sent when a note's reminder changed or fired.
 */
public class RemindUpdateEvent {
    public long note_client_id;
    public CustomRemind mCustomRemind;
    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHourOfDay;
    public int mMinute;
    public int type;
    public boolean hasNext;

    public RemindUpdateEvent() {
    }

    /**
     * noteInfo itself must not be null; only its boxed fields are checked.
     */
    public RemindUpdateEvent(NoteInfo noteInfo) {
        // The boxed values are tested before unboxing, because unboxing a null would throw; a null
        // id or type leaves the field at 0.
        if (noteInfo.getNote_client_id() != null) {
            note_client_id = noteInfo.getNote_client_id();
        }
        if (noteInfo.getType() != null) {
            type = noteInfo.getType();
        }
        // A note with no reminder year gives mYear 0, and the month, day, hour and minute lines
        // below follow the same rule.
        mYear = noteInfo.getYearRemind() == null ? 0 : noteInfo.getYearRemind();
        mMonth = noteInfo.getMonthRemind() == null ? 0 : noteInfo.getMonthRemind();
        mDay = noteInfo.getDayRemind() == null ? 0 : noteInfo.getDayRemind();
        mHourOfDay = noteInfo.getHourRemind() == null ? 0 : noteInfo.getHourRemind();
        mMinute = noteInfo.getMinuteRemind() == null ? 0 : noteInfo.getMinuteRemind();
    }
}
