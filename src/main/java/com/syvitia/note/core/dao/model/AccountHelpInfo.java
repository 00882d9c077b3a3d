/*
 * Plain data holder for one account's stored sign-in details, with a no-argument constructor and
 * one that sets all six fields in declaration order. Every field is a String or a boxed number, so
 * each of them can be null.
 */
package com.syvitia.note.core.dao.model;

/**
 * Session row of an account, keyed by userName; isLastLogin = 1 marks the current account and sessionKey holds its token.
 */
public class AccountHelpInfo {

    private String userName;
    /**
     * Kept as Long, whereas UserInfo stores the user id as a String.
     */
    private Long userId;
    private String accountName;
    private String userPwd;
    private String sessionKey;
    /**
     * Boxed Integer, so an unset flag (null) can be told apart from 0.
     */
    private Integer isLastLogin;

    public AccountHelpInfo() {
    }

    /**
     * Argument order matches the field order: userName, userId, accountName, userPwd, sessionKey,
     * isLastLogin.
     */
    public AccountHelpInfo(String userName, Long userId, String accountName, String userPwd, String sessionKey, Integer isLastLogin) {
        this.userName = userName;
        this.userId = userId;
        this.accountName = accountName;
        this.userPwd = userPwd;
        this.sessionKey = sessionKey;
        this.isLastLogin = isLastLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Integer getIsLastLogin() {
        return isLastLogin;
    }

    public void setIsLastLogin(Integer isLastLogin) {
        this.isLastLogin = isLastLogin;
    }
}
