package com.syvitia.android.note.ui.calendar.model;

import com.syvitia.android.note.ui.calendar.base.CalendarInfo;

/**
 * A create button of a calendar day page was tapped (viewId), for that day; (-1, null) when the
 * day pages close.
 */
public class ContentViewBottomBarClickEvent {
    public int viewId;
    public CalendarInfo calendarInfo;

    public ContentViewBottomBarClickEvent(int viewId, CalendarInfo calendarInfo) {
        this.viewId = viewId;
        this.calendarInfo = calendarInfo;
    }
}
