package com.syvitia.android.ad.mode;

import java.util.List;

/**
 * The splash ads and the domain their media paths are relative to.
 */
public class GetSplashAdListItem {

    private String domain;
    private List<GetAdListItem> adList;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<GetAdListItem> getAdList() {
        return adList;
    }

    public void setAdList(List<GetAdListItem> adList) {
        this.adList = adList;
    }

}
