/*
 * Gson target for the list reply; data is null when the reply has no data field.
 */
package com.syvitia.android.ad.mode;

import java.util.List;

/**
 * Reply of the ad server's /adv/v2/list route.
 */
public class GetAdList {

    private int code;
    private List<GetAdListItem> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<GetAdListItem> getData() {
        return data;
    }

    public void setData(List<GetAdListItem> data) {
        this.data = data;
    }

}
