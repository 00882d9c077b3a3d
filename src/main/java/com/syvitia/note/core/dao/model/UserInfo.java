/*
 * Data holder for the row that UserInfoDao reads and writes.
 */
package com.syvitia.note.core.dao.model;

/**
 * Profile row of an account, keyed by userName.
 */
public class UserInfo {

    private String userName;
    /**
     * A String here, while AccountHelpInfo keeps userId as a Long.
     */
    private String userId;
    private String nickName;
    private String userEmail;

    public UserInfo() {
    }

    /**
     * Argument order matches UserInfoDao's column order, which its readEntity relies on.
     */
    public UserInfo(String userName, String userId, String nickName, String userEmail) {
        this.userName = userName;
        this.userId = userId;
        this.nickName = nickName;
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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
}
