/*
 * Holds the splash list reply: a numeric status code and one data object that carries the splash
 * ads and their media domain.
 */
package com.syvitia.android.ad.mode;

/**
 * Reply of the ad server's /adv/v2/splashlist route.
 */
public class GetSplashAdList {

    private int code;
    private GetSplashAdListItem data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetSplashAdListItem getData() {
        return data;
    }

    public void setData(GetSplashAdListItem data) {
        this.data = data;
    }

}
