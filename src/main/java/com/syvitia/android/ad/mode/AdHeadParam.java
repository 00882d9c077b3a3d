/*
 * A plain holder given to IGGAds.init and kept there. IGGAds shows url in launchTest, and
 * doPreload does nothing while no instance is set.
 */
package com.syvitia.android.ad.mode;

/**
 * What every ad server request carries: the server base url, the sign secret and the app's ids.
 */
public class AdHeadParam {

    /**
     * When no params are set, launchTest shows "-" in place of this value.
     */
    private String url;
    private String key;
    private String app_lang;
    private String app_id;
    /**
     * Kept apart from app_id; the two can differ.
     */
    private String ad_app_id;
    private String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getApp_lang() {
        return app_lang;
    }

    public void setApp_lang(String app_lang) {
        this.app_lang = app_lang;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getAd_app_id() {
        return ad_app_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
