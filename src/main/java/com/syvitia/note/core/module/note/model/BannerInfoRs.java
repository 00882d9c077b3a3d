/*
 * Carries a list of NoteInfoAd banner entries behind a plain getter and setter; the list stays
 * null until set.
 */
package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.dao.model.NoteInfoAd;

import java.util.List;

public class BannerInfoRs {

    private List<NoteInfoAd> banner;

    public List<NoteInfoAd> getBanner() {
        return banner;
    }

    public void setBanner(List<NoteInfoAd> banner) {
        this.banner = banner;
    }
}
