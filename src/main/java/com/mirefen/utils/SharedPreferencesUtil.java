package com.mirefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one SharedPreferences file (the app uses "user").
 * <p>
 * Writes are committed synchronously, so a following read sees them.
 */
public class SharedPreferencesUtil {

    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context, String fileName) {
        this.sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Stores a text value.
     */
    public void put(String key, Object value) {
        sp.edit().putString(key, (String) value).commit();
    }

    /**
     * Reads a text value, or the default when the key is absent.
     */
    public Object get(String key, Object defaultValue) {
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * Removes every key of this file.
     */
    public void clear() {
        sp.edit().clear().commit();
    }
}
