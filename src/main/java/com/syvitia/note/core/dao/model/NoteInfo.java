/*
 * Holds one note as a greenDAO entity: the stored columns are private boxed fields behind getters
 * and setters, and public fields beside them carry extra per-object data that no constructor or
 * accessor here touches. Numeric getters turn a null column into zero, while string getters return
 * null as stored. After __setDaoSession attaches a session, the four related lists load lazily by
 * note_client_id, and delete, update and refresh forward to the note DAO. Any of those calls on a
 * detached object throws DaoException. equals and hashCode rest only on note_client_id.
 */
package com.syvitia.note.core.dao.model;

import android.graphics.drawable.Drawable;

import com.syvitia.note.core.dao.DaoSessionSys;
import com.syvitia.note.core.dao.NoteInfoDao;
import com.syvitia.note.core.module.note.model.NoteConfig;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class NoteInfo {

    /**
     * Key used by equals, hashCode and every relation query; unlike the other Long columns, its
     * getter returns null when unset rather than 0.
     */
    private Long note_client_id;
    /**
     * Kept apart from note_client_id; getNoteId reports 0 when it is null, so a caller cannot tell
     * an unset id from a stored 0.
     */
    private Long noteId;
    private Long createTime;
    private Long updateTime;
    private Long userId;
    private Long topTime;
    private String title;         //标题
    private String content;         //内容
    private Integer isRemind;      //是否开启提醒
    private Integer yearRemind;    //提醒的年
    private Integer monthRemind;    //提醒的月
    private Integer dayRemind;     //提醒的日
    private Integer hourRemind;    //提醒的小时
    private Integer minuteRemind;     //提醒的分钟
    private Integer remindId;     //提醒ID
    private Integer isSecret;     //是否加密
    private Integer isFingerprint;     //是否指纹
    private Integer type;         //类型
    private String description;         //描述
    private String categoryIds;       //分类ID
    private Integer bgColor;          //背景色
    private Integer isDel;            //是否删除
    private Integer isUpload;         //是否上传
    private String contentForSearch;
    private Integer fontSize;         //字体大小
    private String memo;
    private String customRemind;      //自定义提醒
    private Long sort;               //排序
    private String config;            //配置
    private Long calendarTime;        //日历时间
    private Integer isArchive;        //是否归档
    private Integer isShare;          //是否分享
    private String shareId;           //分享 Id
    private Long deleteTime;         //删除时间
    private Integer isRecover ;           //是否回收

    //扩展参数
    public Long client_id;
    /**
     * The public fields from client_id down to noteGuideInfo are set by no constructor here, are
     * read by nothing in this class, and are ignored by equals and hashCode.
     */
    public String deviceModel;
    public Object displayObject;
    public NoteConfig mNoteConfig;    //config 的 object
    public boolean notInited;

    public NoteLetterInfo mNoteLetterInfo;          //笔记复写数据
    public NoteLetterInfo mOldNoteLetterInfo;       //笔记复写旧数据
    public List<NoteClasslfyInfo> classlfyInfoList; //笔记分类
    public Drawable bgImageDrawable;                //背景大图预览效果
    public Object contentObject;
    public NoteGuideInfo noteGuideInfo;


    /**
     * Relation caches: null means not loaded yet, each get…List method fills its own field on
     * first call, and the matching reset…List method sets it back to null.
     */
    private List<NoteClasslfyInfo> noteClasslfyInfoList;
    private List<NoteInfoImage> noteInfoImageList;
    private List<NoteInfoVoices> noteInfoVoicesList;
    private List<NoteInfoTask> noteInfoTaskList;


    /**
     * Sets every stored column in field order and leaves the public extra fields and relation
     * caches untouched; many neighbouring parameters share a type, so swapping two Integer or Long
     * arguments still compiles.
     */
    public NoteInfo(Long note_client_id, Long noteId, Long createTime, Long updateTime, Long userId, Long topTime, String title, String content, Integer isRemind, Integer yearRemind, Integer monthRemind, Integer dayRemind, Integer hourRemind, Integer minuteRemind, Integer remindId, Integer isSecret, Integer isFingerprint, Integer type, String description, String categoryIds, Integer bgColor, Integer isDel, Integer isUpload, String contentForSearch, Integer fontSize, String memo, String customRemind, Long sort, String config, Long calendarTime, Integer isArchive, Integer isShare, String shareId, Long deleteTime, Integer isRecover) {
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
        this.calendarTime = calendarTime;
        this.isArchive = isArchive;
        this.isShare = isShare;
        this.shareId = shareId;
        this.deleteTime = deleteTime;
        this.isRecover = isRecover;
    }

    /**
     * Leaves every column null, so numeric getters read 0 and string getters read null until a
     * setter runs.
     */
    public NoteInfo() {
    }

    /**
     * Sets only the key, which is all that equals, hashCode and the relation queries need.
     */
    public NoteInfo(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

    /**
     * Returns the raw key, which stays null for a note built without one.
     */
    public Long getNote_client_id() {
        return this.note_client_id;
    }

    public void setNote_client_id(Long note_client_id) {
        this.note_client_id = note_client_id;
    }

    public Long getNoteId() {
        // The Long and long operands make the conditional unbox, so a null noteId yields 0L.
        return this.noteId == null ? 0L : this.noteId;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public Long getCreateTime() {
        return this.createTime == null ? 0L : this.createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return this.updateTime == null ? 0L : this.updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUserId() {
        return this.userId == null ? 0L : this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getTopTime() {
        return this.topTime == null ? 0L : this.topTime;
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
        // Integer getters like this one map null to 0, so a note loaded with an empty column reads
        // the same as one that stored 0.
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

    public Long getCalendarTime() {
        return this.calendarTime == null ? 0L : this.calendarTime;
    }

    public void setCalendarTime(Long calendarTime) {
        this.calendarTime = calendarTime;
    }

    public Integer getIsArchive() {
        return this.isArchive == null ? 0 : this.isArchive;
    }

    public void setIsArchive(Integer isArchive) {
        this.isArchive = isArchive;
    }

    public Integer getIsShare() {
        return this.isShare == null ? 0 : this.isShare;
    }

    public void setIsShare(Integer isShare) {
        this.isShare = isShare;
    }

    public String getShareId() {
        return this.shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public Long getDeleteTime() {
        return this.deleteTime == null ? 0L : this.deleteTime;
    }

    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public Integer getIsRecover() {
        return this.isRecover == null ? 0 : this.isRecover;
    }

    public void setIsRecover(Integer isRecover) {
        this.isRecover = isRecover;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<NoteClasslfyInfo> getNoteClasslfyInfoList() {
        // Checks the cache without a lock first, so calls after the first load skip both the query
        // and synchronization.
        if (noteClasslfyInfoList == null) {
            // Runs the attach check before any use of daoSession, so a detached note fails with
            // DaoException instead of querying.
            __throwIfDetached();
            // Queries the related rows for note_client_id outside the lock, so two threads making
            // a first call at the same time may both query.
            List<NoteClasslfyInfo> noteClasslfyInfoListNew = daoSession.getNoteClasslfyInfoDao()
                    ._queryNoteInfo_NoteClasslfyInfoList(note_client_id);
            // Rechecks under the lock so the first finished query is kept; a later thread drops
            // its own result and returns the stored list, so all callers share one List instance.
            synchronized (this) {
                if (noteClasslfyInfoList == null) {
                    noteClasslfyInfoList = noteClasslfyInfoListNew;
                }
            }
        }
        return noteClasslfyInfoList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetNoteClasslfyInfoList() {
        // Synchronized on the same monitor as the getter's recheck, so the reset cannot interleave
        // with that assignment; the next getter call queries again.
        noteClasslfyInfoList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<NoteInfoImage> getNoteInfoImageList() {
        // Same lazy, double-checked load as getNoteClasslfyInfoList, through the image DAO.
        if (noteInfoImageList == null) {
            __throwIfDetached();
            List<NoteInfoImage> noteInfoImageListNew = daoSession.getNoteInfoImageDao()
                    ._queryNoteInfo_NoteInfoImageList(note_client_id);
            synchronized (this) {
                if (noteInfoImageList == null) {
                    noteInfoImageList = noteInfoImageListNew;
                }
            }
        }
        return noteInfoImageList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetNoteInfoImageList() {
        noteInfoImageList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<NoteInfoVoices> getNoteInfoVoicesList() {
        // Same lazy, double-checked load as getNoteClasslfyInfoList, through the voices DAO.
        if (noteInfoVoicesList == null) {
            __throwIfDetached();
            List<NoteInfoVoices> noteInfoVoicesListNew = daoSession.getNoteInfoVoicesDao()
                    ._queryNoteInfo_NoteInfoVoicesList(note_client_id);
            synchronized (this) {
                if (noteInfoVoicesList == null) {
                    noteInfoVoicesList = noteInfoVoicesListNew;
                }
            }
        }
        return noteInfoVoicesList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetNoteInfoVoicesList() {
        noteInfoVoicesList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<NoteInfoTask> getNoteInfoTaskList() {
        // Same lazy, double-checked load as getNoteClasslfyInfoList, through the task DAO.
        if (noteInfoTaskList == null) {
            __throwIfDetached();
            List<NoteInfoTask> noteInfoTaskListNew = daoSession.getNoteInfoTaskDao()
                    ._queryNoteInfo_NoteInfoTaskList(note_client_id);
            synchronized (this) {
                if (noteInfoTaskList == null) {
                    noteInfoTaskList = noteInfoTaskListNew;
                }
            }
        }
        return noteInfoTaskList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetNoteInfoTaskList() {
        noteInfoTaskList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Fails with DaoException on a detached object before forwarding this entity to the note
        // DAO.
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Same attach check as delete, then hands this object to the DAO's update.
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Same attach check as delete, then hands this object to the DAO's refresh.
        __throwIfDetached();
        myDao.refresh(this);
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSessionSys daoSession) {
        // Passing null detaches the note: myDao becomes null, so every relation getter and delete,
        // update and refresh then throw DaoException.
        this.daoSession = daoSession;
        // Looks the note DAO up once here, so the shortcut methods need not fetch it on each call.
        myDao = daoSession != null ? daoSession.getNoteInfoDao() : null;
    }

    /**
     * The single attach check shared by the lazy getters and the DAO shortcuts; attachment is
     * judged by myDao alone.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Marked transient, so serializers that honour the modifier leave the session and DAO out.
     */
    private transient DaoSessionSys daoSession;
    private transient NoteInfoDao myDao;


    @Override
    public boolean equals(Object o) {
        // Two notes are equal only when both keys are non-null and match: note_client_id 5 on both
        // gives true, while null on both gives false unless they are the same object.
        if (this == o) return true;
        if (o instanceof NoteInfo) {
            NoteInfo t = (NoteInfo) o;
            return note_client_id != null && t.note_client_id != null && t.note_client_id.equals(note_client_id);
        }
        return false;
    }

    /**
     * Hashes the key when present and falls back to the identity hash otherwise, in step with
     * equals; setting the key after the object is placed in a HashSet or HashMap changes its hash.
     */
    @Override
    public int hashCode() {
        return note_client_id != null ? note_client_id.hashCode() : super.hashCode();
    }

    /**
     * Reports the same condition that __throwIfDetached rejects, so a caller can test before
     * calling delete, update, refresh or a relation getter.
     */
    public boolean isDetachFromDb() {
        return myDao == null;
    }
}
