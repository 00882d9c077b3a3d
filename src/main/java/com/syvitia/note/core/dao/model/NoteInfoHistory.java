/*
 * Holds a history record of a note: its own id, the same columns as NoteInfo from note_client_id
 * through config, and the time the record was saved. It has no calendarTime, isArchive, isShare,
 * shareId, deleteTime or isRecover column. It has no DAO session or relation lists, so there are
 * no attach rules, and with no equals or hashCode of its own, instances compare by identity. Every
 * numeric getter, including the one for note_client_id, turns null into zero; getId and the string
 * getters return null as stored. The public fields sit beside the columns and no constructor sets
 * them.
 */
package com.syvitia.note.core.dao.model;

import com.syvitia.note.core.module.note.model.NoteConfig;

public class NoteInfoHistory {

    /**
     * Starts at 1 for every instance, whichever constructor runs, because field initializers run
     * before constructor bodies.
     */
    public int itemType = 1;
    public String deviceModel;
    public Object displayObject;
    public NoteConfig mNoteConfig;

    public NoteLetterInfo mNoteLetterInfo;          //笔记复写数据
    public int itemCount;                           // 时间段item，存放item的数量

    /**
     * Row id of this record, separate from note_client_id; getId returns it unchanged, so it is
     * null until assigned.
     */
    private Long id;
    /**
     * Unlike NoteInfo.getNote_client_id, the getter here maps null to 0L.
     */
    private Long note_client_id;
    private Long noteId;
    private Long createTime;
    private Long updateTime;
    private Long userId;
    private Long topTime;
    private String title;           //标题
    private String content;         //内容
    private Integer isRemind;       //是否开启提醒
    private Integer yearRemind;     //提醒的年
    private Integer monthRemind;    //提醒的月
    private Integer dayRemind;      //提醒的日
    private Integer hourRemind;     //提醒的小时
    private Integer minuteRemind;   //提醒的分钟
    private Integer remindId;       //提醒ID
    private Integer isSecret;       //是否加密
    private Integer isFingerprint;  //是否指纹
    private Integer type;           //类型
    private String description;     //描述
    private String categoryIds;     //分类ID
    private Integer bgColor;        //背景色
    private Integer isDel;          //是否删除
    private Integer isUpload;       //是否上传
    private String contentForSearch;
    private Integer fontSize;       //字体大小
    private String memo;
    private String customRemind;    //自定义提醒
    private Long sort;              //排序
    private String config;          //配置
    private Long saveHistoryTime;   // 保存历史的时间

    /**
     * The explicit super() call adds nothing: all columns start null and itemType starts at 1.
     */
    public NoteInfoHistory() {
        super();
    }

    /**
     * Sets only id; every other column stays null and reads as 0 or null through its getter.
     */
    public NoteInfoHistory(Long id) {
        this.id = id;
    }

    /**
     * Takes id first, then the columns in the same order as NoteInfo's full constructor up to
     * config, then saveHistoryTime; arguments of matching types can be swapped without a compile
     * error.
     */
    public NoteInfoHistory(Long id, Long note_client_id, Long noteId, Long createTime, Long updateTime, Long userId, Long topTime, String title, String content, Integer isRemind, Integer yearRemind, Integer monthRemind, Integer dayRemind, Integer hourRemind, Integer minuteRemind, Integer remindId, Integer isSecret, Integer isFingerprint, Integer type, String description, String categoryIds, Integer bgColor, Integer isDel, Integer isUpload, String contentForSearch, Integer fontSize, String memo, String customRemind, Long sort, String config, Long saveHistoryTime) {
        this.id = id;
        this.note_client_id = note_client_id;
        this.noteId = noteId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.userId = userId;
        this.topTime = topTime;
        this.title = title;
        this.content = content;
        this.isRemind = isRemind;
        this.yearRemind = yearRemind;
        this.monthRemind = monthRemind;
        this.dayRemind = dayRemind;
        this.hourRemind = hourRemind;
        this.minuteRemind = minuteRemind;
        this.remindId = remindId;
        this.isSecret = isSecret;
        this.isFingerprint = isFingerprint;
        this.type = type;
        this.description = description;
        this.categoryIds = categoryIds;
        this.bgColor = bgColor;
        this.isDel = isDel;
        this.isUpload = isUpload;
        this.contentForSearch = contentForSearch;
        this.fontSize = fontSize;
        this.memo = memo;
        this.customRemind = customRemind;
        this.sort = sort;
        this.config = config;
        this.saveHistoryTime = saveHistoryTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNote_client_id() {
        // The int literal 0 and the Long field go through binary numeric promotion to long, so a
        // null key returns 0L, not an Integer.
        return this.note_client_id == null ? 0 : this.note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

    public Long getNoteId() {
        return this.noteId == null ? 0 : this.noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public Long getCreateTime() {
        // Same promotion as getNote_client_id: a null createTime comes back as 0L.
        return this.createTime == null ? 0 : this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return this.updateTime == null ? 0 : this.updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUserId() {
        return this.userId == null ? 0 : this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTopTime() {
        return this.topTime == null ? 0 : this.topTime;
    }

    public void setTopTime(Long topTime) {
        this.topTime = topTime;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getIsRemind() {
        // Integer columns read as 0 on null, so a record saved without a remind flag looks like
        // one stored with 0.
        return this.isRemind == null ? 0 : this.isRemind;
    }

    public void setIsRemind(Integer isRemind) {
        this.isRemind = isRemind;
    }

    public Integer getYearRemind() {
        return this.yearRemind == null ? 0 : this.yearRemind;
    }

    public void setYearRemind(Integer yearRemind) {
        this.yearRemind = yearRemind;
    }

    public Integer getMonthRemind() {
        return this.monthRemind == null ? 0 : this.monthRemind;
    }

    public void setMonthRemind(Integer monthRemind) {
        this.monthRemind = monthRemind;
    }

    public Integer getDayRemind() {
        return this.dayRemind == null ? 0 : this.dayRemind;
    }

    public void setDayRemind(Integer dayRemind) {
        this.dayRemind = dayRemind;
    }

    public Integer getHourRemind() {
        return this.hourRemind == null ? 0 : this.hourRemind;
    }

    public void setHourRemind(Integer hourRemind) {
        this.hourRemind = hourRemind;
    }

    public Integer getMinuteRemind() {
        return this.minuteRemind == null ? 0 : this.minuteRemind;
    }

    public void setMinuteRemind(Integer minuteRemind) {
        this.minuteRemind = minuteRemind;
    }

    public Integer getRemindId() {
        return this.remindId == null ? 0 : this.remindId;
    }

    public void setRemindId(Integer remindId) {
        this.remindId = remindId;
    }

    public Integer getIsSecret() {
        return this.isSecret == null ? 0 : this.isSecret;
    }

    public void setIsSecret(Integer isSecret) {
        this.isSecret = isSecret;
    }

    public Integer getIsFingerprint() {
        return this.isFingerprint == null ? 0 : this.isFingerprint;
    }

    public void setIsFingerprint(Integer isFingerprint) {
        this.isFingerprint = isFingerprint;
    }

    public Integer getType() {
        return this.type == null ? 0 : this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryIds() {
        return this.categoryIds;
    }

    public void setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
    }

    public Integer getBgColor() {
        return this.bgColor == null ? 0 : this.bgColor;
    }

    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getIsDel() {
        return this.isDel == null ? 0 : this.isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    public Integer getIsUpload() {
        return this.isUpload == null ? 0 : this.isUpload;
    }

    public void setIsUpload(Integer isUpload) {
        this.isUpload = isUpload;
    }

    public String getContentForSearch() {
        return this.contentForSearch;
    }

    public void setContentForSearch(String contentForSearch) {
        this.contentForSearch = contentForSearch;
    }

    public Integer getFontSize() {
        return this.fontSize == null ? 0 : this.fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getMemo() {
        return this.memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCustomRemind() {
        return this.customRemind;
    }

    public void setCustomRemind(String customRemind) {
        this.customRemind = customRemind;
    }

    public Long getSort() {
        // Written with 0L where the Long getters above use 0; both forms return 0L on null.
        return this.sort == null ? 0L : this.sort;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public String getConfig() {
        return this.config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public Long getSaveHistoryTime() {
        // Returns 0L when no save time was set, so a record that was never stamped reads as time
        // 0.
        return this.saveHistoryTime == null ? 0L : this.saveHistoryTime;
    }

    public void setSaveHistoryTime(Long saveHistoryTime) {
        this.saveHistoryTime = saveHistoryTime;
    }
}
