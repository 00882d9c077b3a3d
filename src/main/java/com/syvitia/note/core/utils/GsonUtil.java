package com.syvitia.note.core.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the whole app.
 */
public class GsonUtil {

    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
