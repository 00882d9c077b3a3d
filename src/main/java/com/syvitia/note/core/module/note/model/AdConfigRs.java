/*
 * Holds ad settings: a blacklist flag, per-key request probabilities and switches, and a
 * splash-screen value.
 */
package com.syvitia.note.core.module.note.model;

import java.util.HashMap;

public class AdConfigRs {
    public boolean blackIp; // 黑名单ip
    public HashMap<String,Integer> adReqProbability;
    public HashMap<String,Integer> adSwitch;
    public int adScreenConf; // 开屏广告配置
}
