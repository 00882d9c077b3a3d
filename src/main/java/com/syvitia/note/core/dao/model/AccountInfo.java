/*
 * Models one user account row: name, id, profile fields, account type, last change time and an
 * identity flag, plus a to-one link to an AccountHelpInfo keyed by userName. After __setDaoSession
 * attaches a DaoSessionSys, delete, update and refresh forward to the AccountInfoDao.
 * getAccountHelpInfo then loads the linked record lazily and caches it until userName changes or
 * resetAccountHelpInfo is called. Without a session, those calls throw DaoException. Several
 * nullable Long getters report 0 instead of null.
 */
package com.syvitia.note.core.dao.model;

import com.syvitia.note.core.dao.AccountInfoDao;
import com.syvitia.note.core.dao.DaoSessionSys;

import org.greenrobot.greendao.DaoException;

/**
 * 用户帐号信息
 */
public class AccountInfo {

    /** 用户名 */
    private String userName;

    private Long _id;

    /** 用户ID */
    private String userId;

    /** 用户昵称 */
    private String nickName;

    /** 用户邮箱 */
    private String userEmail;

    /** 用户头像地址 */
    private String userAvatar;

    /** 帐号类型 */
    private String accountType;

    /** 最后更新时间 */
    private Long lastModifyTime;

    /** 用户标识 */
    private Long iIdentityFlag;

    /**
     * Both stay null until __setDaoSession runs, and being transient they are left out of Java
     * serialization.
     */
    private transient DaoSessionSys daoSession;
    private transient AccountInfoDao myDao;

    /**
     * Holds the userName for which accountHelpInfo was last loaded or set; null means nothing is
     * cached, so the next getAccountHelpInfo loads it.
     */
    private transient String accountHelpInfo__resolvedKey;


    public AccountInfo() {
    }

    public AccountInfo(String userName) {
        this.userName = userName;
    }

    public AccountInfo(String userName, Long _id, String userId, String nickName, String userEmail,
                       String userAvatar, String accountType, Long lastModifyTime, Long iIdentityFlag) {
        this.userName = userName;
        this._id = _id;
        this.userId = userId;
        this.nickName = nickName;
        this.userEmail = userEmail;
        this.userAvatar = userAvatar;
        this.accountType = accountType;
        this.lastModifyTime = lastModifyTime;
        this.iIdentityFlag = iIdentityFlag;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSessionSys daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update, refresh and uncached
        // help-info lookups throw DaoException.
        myDao = daoSession != null ? daoSession.getAccountInfoDao() : null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long get_id() {
        // An unset id is reported as 0, so through this getter an unsaved entity looks the same as
        // one whose id is 0.
        if(_id == null){
            return 0L;
        }
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Long getLastModifyTime() {
        // Uses the same null-to-0 rule as get_id.
        if(lastModifyTime == null){
            return 0L;
        }
        return lastModifyTime;
    }

    public void setLastModifyTime(Long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Long getIIdentityFlag() {
        if (iIdentityFlag == null) {
            return 0L;
        }
        return iIdentityFlag;
    }

    public void setIIdentityFlag(Long iIdentityFlag) {
        this.iIdentityFlag = iIdentityFlag;
    }
    /**
     * To-one relationship, resolved on first access.
     */
    public AccountHelpInfo getAccountHelpInfo() {
        // The cache holds only while the key still matches userName. For example, after
        // setUserName("b") on an entity cached for "a", the next call reloads for "b". A null
        // userName leaves the cache key null, so every call goes to the DAO again.
        String __key = this.userName;
        if (accountHelpInfo__resolvedKey == null || !accountHelpInfo__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load runs outside the lock, so two threads may both query; the later assignment
            // wins.
            AccountHelpInfo accountHelpInfoNew = daoSession.getAccountHelpInfoDao().load(__key);
            synchronized (this) {
                accountHelpInfo = accountHelpInfoNew;
                accountHelpInfo__resolvedKey = __key;
            }
        }
        return accountHelpInfo;
    }

    /**
     * This is only meaningful while accountHelpInfo__resolvedKey equals userName.
     */
    private transient AccountHelpInfo accountHelpInfo;

    public void setAccountHelpInfo(AccountHelpInfo accountHelpInfo) {
        synchronized (this) {
            this.accountHelpInfo = accountHelpInfo;
            // Setting the relation also rewrites userName to the target's key, or to null when
            // cleared, and marks the cache as resolved for that key so no reload follows.
            userName = accountHelpInfo == null ? null : accountHelpInfo.getUserName();
            accountHelpInfo__resolvedKey = userName;
        }
    }

    public synchronized void resetAccountHelpInfo() {
        // Only the key is cleared; the old object stays in the field, but the next
        // getAccountHelpInfo replaces it.
        accountHelpInfo__resolvedKey = null;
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

    /**
     * This is the shared guard for delete, update, refresh and cache misses in getAccountHelpInfo;
     * detachment is judged by myDao alone.
     */
    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
