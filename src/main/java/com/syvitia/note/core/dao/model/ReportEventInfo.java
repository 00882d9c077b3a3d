/*
 * Holds one report event: an id, a content string and an integer state. The state getter yields 0
 * when unset, while the id and content may be null.
 */
package com.syvitia.note.core.dao.model;

public class ReportEventInfo {

    private Long reportId;
    private String eventContent;//信息
    private Integer reportState;//信息状态

    public ReportEventInfo() {
    }

    public ReportEventInfo(Long reportId) {
        this.reportId = reportId;
    }

    public ReportEventInfo(Long reportId, String eventContent, Integer reportState) {
        this.reportId = reportId;
        this.eventContent = eventContent;
        this.reportState = reportState;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public Integer getReportState() {
        // Unset and explicitly zero states both read as 0, so a caller cannot tell them apart
        // through this getter.
        return reportState == null ? 0 : reportState;
    }

    public void setReportState(Integer reportState) {
        this.reportState = reportState;
    }
}
