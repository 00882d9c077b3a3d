/*
 * Gson model of a country; the JSON keys code and ename fill zoneCode and enName, and id starts at
 * 1.
 */
package com.syvitia.note.core.module.system.model;

import com.google.gson.annotations.SerializedName;

public class Country {

    public int id = 1;
    @SerializedName("code")
    public String zoneCode;
    @SerializedName("ename")
    public String enName;
    public String name;
    public String region;

}
