/*
 * Describes one voice recording attached to a note: a display resource address, a local file path,
 * recognized text, a title, a size, a deletion flag, the owning note id, start and end times kept
 * as strings, a duration and a playback flag. The full constructor fills only the first eight
 * fields, so startTime, endTime, duration and playStatus must be set afterward through setters.
 * The boxed size, flag and note-id getters return 0 when unset.
 */
package com.syvitia.note.core.dao.model;

public class NoteInfoVoices {

    private Long id;
    private String  voices;//声音语音资源地址,用户展示页面
    private String  voicesLocation;//本地声音信息的地址
    private String  text;//录音语音转文字
    private String  title;
    private Long  voiceSize;//声音大小
    private Integer  isDel;//是否删除，1已删除，0未删除
    private Long note_client_id;//本地note的id
    private String  startTime;//录音开始时间
    private String  endTime;//录音结束时间
    /**
     * This field is a primitive, so a new object reports 0 until setDuration is called; nothing
     * here derives it from startTime and endTime.
     */
    private long duration;
    /**
     * This field defaults to false, and no constructor takes it, so only setPlayStatus changes it.
     */
    private boolean playStatus;


    public NoteInfoVoices() {
    }

    public NoteInfoVoices(Long id) {
        this.id = id;
    }

    public NoteInfoVoices(Long id, String voices, String  voicesLocation, String  text, String  title, Long voiceSize, Integer isDel, Long note_client_id) {
        this.id = id;
        this.voices = voices;
        this.voicesLocation = voicesLocation;
        this.text = text;
        this.title = title;
        this.voiceSize = voiceSize;
        this.isDel = isDel;
        this.note_client_id = note_client_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoices() {
        return voices;
    }

    public void setVoices(String voices) {
        this.voices = voices;
    }

    public String getVoicesLocation() {
        return voicesLocation;
    }

    public void setVoicesLocation(String voicesLocation) {
        this.voicesLocation = voicesLocation;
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

    public Long getVoiceSize() {
        return voiceSize == null ? 0L : voiceSize;
    }

    public void setVoiceSize(Long voiceSize) {
        this.voiceSize = voiceSize;
    }

    public Integer getIsDel() {
        return isDel == null ? 0 : isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Long getNote_client_id() {
        return note_client_id == null ? 0L : note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }
}
