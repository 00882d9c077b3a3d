/*
 * Holds one voice note: title, text, a voices string, a color position and a letter id. It also
 * keeps playback state with start and end time strings. The static toSearchString joins the text
 * of many notes into one string.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class VoicesNote {
    private String title;
    private String text;
    private String voices;
    /**
     * Both start at -1, where NoteConfig starts its color position at 0.
     */
    private int colorPos = -1;
    private long letterId = -1;
    /**
     * Boxed, so it stays null until setPlayStatus is called; isPlayStatus maps that null to false.
     */
    private Boolean mPlayStatus;//播放状态
    private String mStartTime;//开始时间
    private String mEndTime;//结束时间
    public String getVoices() {
        return voices;
    }

    public void setVoices(String voices) {
        this.voices = voices;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLetterId() {
        return letterId;
    }

    public void setLetterId(long letterId) {
        this.letterId = letterId;
    }

    /**
     * Appends each item's text with no separator, so texts "ab" and "cd" give "abcd". A null text
     * appends the four characters null, and a null list throws NullPointerException.
     */
    public static String toSearchString(List<VoicesNote> items) {
        StringBuilder sb = new StringBuilder();
        for (VoicesNote item : items) {
            sb.append(item.text);
        }
        return sb.toString();
    }

    public int getColorPos() {
        return colorPos;
    }

    public void setColorPos(int colorPos) {
        this.colorPos = colorPos;
    }

    public void setPlayStatus(Boolean playsStatus) {
        mPlayStatus = playsStatus;
    }
    public boolean isPlayStatus() {
        // Guards the unboxing in the return, which would throw on null.
        if (mPlayStatus == null) {
            return false;
        }
        return mPlayStatus;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getStartTime(){
        return mStartTime;
    }

    public void setEndTime(String endTime){
        mEndTime = endTime;
    }

    public String getEndTime(){
        return mEndTime;
    }
}
