/*
 * Result of UserModule.init, which returns the user, the plan configuration and the user's wealth
 * info together to the caller's callback.
 */
package com.syvitia.note.core.module.account.model;

public class InitInfo {

    public UserInfo user;
    public ConfigInfo config;
    private UserWealthInfo user_wealth;

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public ConfigInfo getConfig() {
        return config;
    }

    public void setConfig(ConfigInfo config) {
        this.config = config;
    }

    public UserWealthInfo getUser_wealth() {
        return user_wealth;
    }

    public void setUser_wealth(UserWealthInfo user_wealth) {
        this.user_wealth = user_wealth;
    }
}
