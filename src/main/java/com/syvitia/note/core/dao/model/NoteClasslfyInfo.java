package com.syvitia.note.core.dao.model;

import com.syvitia.note.core.dao.DaoSessionSys;
import com.syvitia.note.core.dao.NoteClasslfyInfoDao;
import com.syvitia.note.core.dao.NoteInfoDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 便签分类信息
 */
public class NoteClasslfyInfo {
    public Long client_id;

    /**
     * Key used to query the related NoteInfo rows in getNoteInfoList.
     */
    private Long c_client_id;

    private Long id;

    /** 用户ID */
    private Long userId;

    /** 分类名称 */
    private String name;

    /** 添加时间 */
    private Long add_time;

    /** 更新时间 */
    private Long update_time;

    /** 是否已上传 */
    private Integer isUpload;

    /** 是否已删除 */
    private Integer isDel;

    private List<NoteInfo> noteInfoList;

    private transient DaoSessionSys daoSession;

    private transient NoteClasslfyInfoDao myDao;

    public NoteClasslfyInfo() {
    }

    public NoteClasslfyInfo(Long c_client_id) {
        this.c_client_id = c_client_id;
    }
    public NoteClasslfyInfo(Long c_client_id, Long id, Long userId, String name, Long add_time, Long update_time,
                            Integer isUpload, Integer isDel) {
        this.c_client_id = c_client_id;
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.add_time = add_time;
        this.update_time = update_time;
        this.isUpload = isUpload;
        this.isDel = isDel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionSys daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, and then delete, update, refresh and the first
        // getNoteInfoList call throw.
        myDao = daoSession != null ? daoSession.getNoteClasslfyInfoDao() : null;
    }

    public Long getC_client_id() { return c_client_id; }

    public void setC_client_id(Long c_client_id) { this.c_client_id = c_client_id; }

    /**
     * Null fields are returned as 0, so an unset value reads the same as a stored 0. The other
     * numeric getters follow the same rule.
     */
    public Long getId() {
        if( id == null){
            return 0L;
        }
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        if(userId == null){
            return 0L;
        }
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAdd_time() {
        if(add_time == null){
            return 0L;
        }
        return add_time;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }

    public Long getUpdate_time() {
        if(update_time == null){
            return 0L;
        }
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public Integer getIsUpload() {
        if (isUpload == null){
            return 0;
        }
        return isUpload;
    }

    public void setIsUpload(Integer isUpload) {
        this.isUpload = isUpload;
    }

    public Integer getIsDel() {
        if (isDel == null){
            return 0;
        }
        return isDel;
    }

    public void setIsDel(Integer isDel) {
        this.isDel = isDel;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<NoteInfo> getNoteInfoList() {
        // The query runs outside the lock. If two threads race, only the first list is stored and
        // the other result is dropped. The list stays cached, so later changes are not seen until
        // resetNoteInfoList is called.
        if (noteInfoList == null) {
            __throwIfDetached();
            NoteInfoDao targetDao = daoSession.getNoteInfoDao();
            // Matches on c_client_id, not id.
            List<NoteInfo> noteInfoListNew = targetDao._queryNoteClasslfyInfo_NoteInfoList(c_client_id);
            synchronized (this) {
                if (noteInfoList == null) {
                    noteInfoList = noteInfoListNew;
                }
            }
        }
        return noteInfoList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNoteInfoList() {
        // The next getNoteInfoList call queries the database again.
        noteInfoList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
