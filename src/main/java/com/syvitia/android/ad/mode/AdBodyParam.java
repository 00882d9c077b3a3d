/*
 * Has setters only and is read by Gson when TagAdEvent builds the report body. Gson by default
 * leaves null fields out of the JSON, so unset string fields are not sent. Unset numeric fields
 * are always sent as 0.
 */
package com.syvitia.android.ad.mode;

/**
 * The body of one ad event sent to the stats server; its field names are the JSON keys.
 */
public class AdBodyParam {

    /**
     * Public, unlike the rest, so TagAdEvent's log lines can read it directly.
     */
    public String event;
    private String ad_id;
    private String ad_app_id;
    /**
     * Ints and longs start at 0, so an unset number cannot be told apart from a real 0 on the
     * server.
     */
    private int ad_type;
    private String pos_name;
    private String app_feature;
    private String ad_name;
    private String source;
    /**
     * The unit id is sent as a number, while ad_id is a string.
     */
    private int ad_unitid;
    private String app_ad_position;
    private String game_id;
    private String game_ad_position;
    private long show_length;
    private String ad_feature;
    private String uuid;
    /**
     * Kept as a long, like AdPaid's paid value, so large values are not cut to int.
     */
    private long paid_value;
    private String currency;
    private int precision;
    private String ad_network;
    private long timestamp;
    private String code;
    private int is_finish;
    private String online_time;
    private String category;

    /**
     * Each setter only assigns; no value is checked or converted.
     */
    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public void setAd_app_id(String ad_app_id) {
        this.ad_app_id = ad_app_id;
    }

    public void setAd_type(int ad_type) {
        this.ad_type = ad_type;
    }

    public void setPos_name(String pos_name) {
        this.pos_name = pos_name;
    }

    public void setApp_feature(String app_feature) {
        this.app_feature = app_feature;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAd_unitid(int ad_unitid) {
        this.ad_unitid = ad_unitid;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setGame_ad_position(String game_ad_position) {
        this.game_ad_position = game_ad_position;
    }

    public void setShow_length(long show_length) {
        this.show_length = show_length;
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPaid_value(long paid_value) {
        this.paid_value = paid_value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public void setOnline_time(String online_time) {
        this.online_time = online_time;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
