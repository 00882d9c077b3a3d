package com.syvitia.android.ad.mode;

/**
 * A third-party (AdMob) unit of a waterfall: its unit id and its place.
 */
public class GetConfigListItemGoogleUnit {

    private String code;
    private int sort;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
