/*
 * Plain data holder for a calendar event's title, time span and description.
 */
package com.syvitia.android.note.model;

public class LocalCalendarInfo {
    public String title;
    public long startTime;
    public long endTime;
    public String desc;
}
