/*
 * Reads and writes single values in one private preferences file, named by PREFERENCE_NAME. The
 * ByUser variants pass the key through userKey first, so each account gets its own copy of a
 * setting. A value must be read with the getter that matches the type it was stored as.
 */
package com.syvitia.note.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in the app's shared preferences. The ...ByUser methods keep one value per account by
 * appending the current user id to the key.
 */
public class SharePreferenceUtils {

    public static final String PREFERENCE_NAME = "note_share_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The user id is read on every call, so after switching accounts the same key, e.g. "sort",
     * maps to "sort_7" instead of "sort_3".
     */
    private static String userKey(String key) {
        return key + "_" + AppUtils.getUserId();
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float by its type; anything else as its text.
     */
    public static void setEntryPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Storing null deletes the entry, so a later get returns the caller's default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, e.g. a Double 1.5, is kept as the string "1.5" and can only be read
            // back with getStringPreference.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    public static void setEntryPreferenceByUser(Context context, String key, Object value) {
        setEntryPreference(context, userKey(key), value);
    }

    public static String getStringPreference(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    public static String getStringPreferenceByUser(Context context, String key, String def) {
        return getStringPreference(context, userKey(key), def);
    }

    /**
     * Per SharedPreferences, reading a key that holds another type, such as a Long stored under
     * it, throws ClassCastException rather than returning def.
     */
    public static int getIntPreference(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    /**
     * Only long values have a per-user getter here; to read an int or boolean per user, pass the
     * user key to the plain getter.
     */
    public static long getLongPreferenceByUser(Context context, String key, long def) {
        return getPreferences(context).getLong(userKey(key), def);
    }
}
