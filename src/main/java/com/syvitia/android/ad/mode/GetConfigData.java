package com.syvitia.android.ad.mode;

import java.util.List;
import java.util.Map;

/**
 * The data part of the ad config reply: ad domain, report switches, per-unit config and backup ads by ad id.
 */
public class GetConfigData {

    private String domain;
    private int is_report;
    private int report_showad_rule;
    private List<GetConfigListItemServer> adList;
    private Map<String, List<GetAdListItem>> backuplist;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getIs_report() {
        return is_report;
    }

    public void setIs_report(int is_report) {
        this.is_report = is_report;
    }

    public int getReport_showad_rule() {
        return report_showad_rule;
    }

    public List<GetConfigListItemServer> getAdList() {
        return adList;
    }

    public void setAdList(List<GetConfigListItemServer> adList) {
        this.adList = adList;
    }

    public Map<String, List<GetAdListItem>> getBackuplist() {
        return backuplist;
    }

}
