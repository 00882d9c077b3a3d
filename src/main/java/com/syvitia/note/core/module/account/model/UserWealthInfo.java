package com.syvitia.note.core.module.account.model;

/**
 * Stored as JSON per user id by saveWealthInfo.
 */
public class UserWealthInfo {

    // 广告过期时间
    public long ad_expire_time;
    // 广告时间是否过期
    public int ad_expire;
    // Pro 过期时间
    public long pro_expire_time;
    // Pro 过期
    public int pro_expire;
}
