/*
 * Stores one unit's config on the device in nearly the server's shape, plus the domain that own-ad
 * media paths hang from. Unlike the server form it has no unit id or switch flag. Its waterfall
 * steps carry a key that tells own and third-party units apart.
 */
package com.syvitia.android.ad.mode;

import java.util.ArrayList;

/**
 * One unit's config as stored on the device, with its waterfall of own and third-party units.
 */
public class SelfConfigListItem {

    /**
     * The ad domain kept with this unit; the media paths of own ads are relative to it.
     */
    private String domain;
    private String ad_app_id;
    private String app_feature;
    private int is_backup;
    private int is_preload;
    private String name;
    private int type;
    private int priority;
    /**
     * The waterfall steps. Nothing here sorts the list, so each step's sort value gives its place.
     * The field stays null unless set.
     */
    private ArrayList<SelfConfigListItemUnit> third_ad_info;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public String getApp_feature() {
        return app_feature;
    }

    public void setApp_feature(String app_feature) {
        this.app_feature = app_feature;
    }

    public int getIs_backup() {
        return is_backup;
    }

    public void setIs_backup(int is_backup) {
        this.is_backup = is_backup;
    }

    public int getIs_preload() {
        return is_preload;
    }

    public void setIs_preload(int is_preload) {
        this.is_preload = is_preload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<SelfConfigListItemUnit> getThird_ad_info() {
        return third_ad_info;
    }

    public void setThird_ad_info(ArrayList<SelfConfigListItemUnit> third_ad_info) {
        this.third_ad_info = third_ad_info;
    }

}
