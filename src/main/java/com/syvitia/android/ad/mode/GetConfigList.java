/*
 * Holds the ad config reply: a numeric status code and the config data, both set and read through
 * plain accessors.
 */
package com.syvitia.android.ad.mode;

/**
 * Reply of the ad server's /adv/v2/nextreqlist route.
 */
public class GetConfigList {

    private int code;
    private GetConfigData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetConfigData getData() {
        return data;
    }

    public void setData(GetConfigData data) {
        this.data = data;
    }

}
