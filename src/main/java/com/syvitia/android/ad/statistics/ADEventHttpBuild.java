/*
 * Builds the JSON body for a batch of stats events. It reads the head params from the IGGAds
 * singleton and lets ADHttpBuild produce base, timestamp, nonce and sign. It then appends the
 * events as content.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syvitia.android.ad.ADHttpBuild;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.mode.AdHeadParam;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a batch of events for the stats server: {"base", "timestamp", "nonce", "sign", "token",
 * "content": [events]}, signed like the ad server's requests (ADHttpBuild; content is not signed).
 */
public class ADEventHttpBuild {

    private final Context mContext;

    public ADEventHttpBuild(Context context) {
        mContext = context;
    }

    public String getBody(JsonArray events) throws Exception {
        AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
        // Without head params there is no key to sign with, so the batch fails with an exception
        // the caller has to handle.
        if (adHeadParam == null) {
            throw new IllegalStateException("ad head params not set");
        }
        ADHttpBuild httpBuild = new ADHttpBuild(mContext, adHeadParam.getKey(), adHeadParam.getApp_lang(),
                adHeadParam.getApp_id(), adHeadParam.getAd_app_id());
        JSONObject body = new JSONObject();
        body.put("base", httpBuild.getBase());
        body.put("timestamp", httpBuild.getTimestamp());
        body.put("nonce", httpBuild.getNonce());
        body.put("sign", httpBuild.getSign());
        // A null or empty token leaves the token key out of the body entirely.
        if (adHeadParam.getToken() != null && adHeadParam.getToken().length() > 0) {
            body.put("token", adHeadParam.getToken());
        }
        // The Gson array is reparsed from its text into an org.json array, so the events nest as
        // JSON and not as one escaped string.
        body.put("content", new JSONArray(events.toString()));
        return body.toString();
    }
}
