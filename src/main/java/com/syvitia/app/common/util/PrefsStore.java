package com.syvitia.app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. Each save is applied at once (readable right away, written to
 * disk in the background); {@link #commitSync()} writes pending changes to disk before it returns
 * and {@link #commitAsync()} schedules that write.
 */
public class PrefsStore {

    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;

    public PrefsStore(Context context, String prefName) {
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public boolean loadBooleanKey(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void saveBooleanKey(String key, boolean value) {
        synchronized (mEditor) {
            mEditor.putBoolean(key, value).apply();
        }
    }

    public int loadIntKey(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void saveIntKey(String key, int value) {
        synchronized (mEditor) {
            mEditor.putInt(key, value).apply();
        }
    }

    public long loadLongKey(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void saveLongKey(String key, long value) {
        synchronized (mEditor) {
            mEditor.putLong(key, value).apply();
        }
    }

    public String loadStringKey(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void saveStringKey(String key, String value) {
        synchronized (mEditor) {
            mEditor.putString(key, value).apply();
        }
    }

    public void removeKey(String key) {
        synchronized (mEditor) {
            mEditor.remove(key).apply();
        }
    }

    /** Writes the store to disk now; false if the write failed. */
    public boolean commitSync() {
        synchronized (mEditor) {
            return mEditor.commit();
        }
    }

    /** Writes the store to disk in the background. */
    public void commitAsync() {
        synchronized (mEditor) {
            mEditor.apply();
        }
    }
}
