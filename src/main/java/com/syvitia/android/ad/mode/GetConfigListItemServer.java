/*
 * Holds one ad unit's settings as they come from the server, one entry of the config data's
 * adList. The int flags keep the server's numbers as they are, and third_ad_info carries the
 * third-party units, each a unit code with a sort place.
 */
package com.syvitia.android.ad.mode;

import java.util.ArrayList;

/**
 * One ad unit's config as the server sends it. priority 1 puts the own ad first; is_allow_switch 1 allows the fall back.
 */
public class GetConfigListItemServer {

    /**
     * The server's id for this unit, read through getUnit_id.
     */
    private String unit_id;
    private String ad_app_id;
    private String app_feature;
    /**
     * is_backup and is_preload stay ints as the server sends them, not booleans, so a reader
     * compares them with numbers.
     */
    private int is_backup;
    private int is_preload;
    private String name;
    private int type;
    private int priority;
    private int is_allow_switch;
    /**
     * The third-party waterfall steps; the field stays null unless set, so readers must check
     * before walking it.
     */
    private ArrayList<GetConfigListItemGoogleUnit> third_ad_info;

    public String getUnit_id() {
        return unit_id;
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

    public int getIs_allow_switch() {
        return is_allow_switch;
    }

    public ArrayList<GetConfigListItemGoogleUnit> getThird_ad_info() {
        return third_ad_info;
    }

    public void setThird_ad_info(ArrayList<GetConfigListItemGoogleUnit> third_ad_info) {
        this.third_ad_info = third_ad_info;
    }

}
