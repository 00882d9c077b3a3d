/*
 * Body returned by getUserInfoWeb; UserModule saves its wealth info and the user's space totals
 * before the caller sees it.
 */
package com.syvitia.note.core.module.account.model;

public class UserInfoRs {

    private UserInfo user;
    private UserWealthInfo user_wealth;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserWealthInfo getUser_wealth() {
        return user_wealth;
    }

    public void setUser_wealth(UserWealthInfo user_wealth) {
        this.user_wealth = user_wealth;
    }
}
