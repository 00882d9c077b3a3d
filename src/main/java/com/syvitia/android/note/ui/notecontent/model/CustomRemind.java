package com.syvitia.android.note.ui.notecontent.model;

/**
 * A note's repeat rule, stored as JSON on the note. type: 0 once, 1 daily, 2 weekly, 3 monthly,
 * 4 yearly, 5 custom. The custom fields: repeatType 0 days, 1 weeks, 2 months, 3 years, every
 * repeatDuring units; weekDayFlag bit 0 = Sunday .. bit 6 = Saturday; monthDayFlag bit 0 = same
 * day of month, bit 1 = the monthWeek-th week; finishType 0 never, 1 at finishTime (ms),
 * 2 after finishCount times. delayRemind is the ms time of a delayed ("snoozed") remind.
 */
public class CustomRemind {
    public int type;
    public long delayRemind;
    public int repeatType;
    public int repeatDuring = 1;
    public int finishType;
    public int finishCount;
    public long finishTime;
    public int weekDayFlag;
    public int monthDayFlag;
    public int monthWeek;
}
