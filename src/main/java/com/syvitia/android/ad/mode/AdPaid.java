package com.syvitia.android.ad.mode;

/**
 * The revenue of one paid ad impression: value in micros, currency code, precision type and the network that served it.
 */
public class AdPaid {

    private long paid_value;
    private String currency;
    private int precision;
    private String ad_network;

    public long getPaid_value() {
        return paid_value;
    }

    public void setPaid_value(long paid_value) {
        this.paid_value = paid_value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getAd_network() {
        return ad_network;
    }

    public void setAd_network(String ad_network) {
        this.ad_network = ad_network;
    }

}
