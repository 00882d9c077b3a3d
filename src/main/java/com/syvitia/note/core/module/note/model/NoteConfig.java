/*
 * Holds a note's title plus its display settings: color position, letter id, calendar time and top
 * time. Each field sits behind a plain getter and setter.
 */
package com.syvitia.note.core.module.note.model;

public class NoteConfig {

    private String title;
    private int colorPos = 0;//设置背景颜色位置
    /**
     * Starts at -1, while the other numeric fields start at 0.
     */
    private long letterId = -1;//设置信纸id位置
    /**
     * Both times start at 0 until set.
     */
    private long calendarTime = 0;
    private long topTime = 0;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColorPos(int colorPos) {
        this.colorPos = colorPos;
    }

    public int getColorPos() {
        return colorPos;
    }

    public void setLetterId(long letterId) {
        this.letterId = letterId;
    }

    public long getLetterId() {
        return letterId;
    }

    public long getCalendarTime() {
        return calendarTime;
    }

    public void setCalendarTime(long calendarTime) {
        this.calendarTime = calendarTime;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }
}
