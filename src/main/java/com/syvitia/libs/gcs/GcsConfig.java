package com.syvitia.libs.gcs;

import android.content.Context;

/**
 * Settings of {@link GcsUploader}: the app context and the base URL of the server that takes the
 * uploads (the app's API base URL, ending in "/").
 */
public class GcsConfig {

    private static final GcsConfig sInstance = new GcsConfig();

    public volatile Context context;
    public volatile String url;

    public static GcsConfig getInstance() {
        return sInstance;
    }
}
