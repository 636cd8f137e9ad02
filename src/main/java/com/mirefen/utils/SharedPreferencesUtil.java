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
     * Stores a value by its type: String, Integer, Boolean, Long or Float; anything else is stored
     * as its string form, null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    /**
     * Reads a value of the default's type.
     *
     * @param key          the key
     * @param defaultValue returned when the key is absent; its type selects the getter
     *                     (a null default returns whatever is stored, or null)
     */
    public Object get(String key, Object defaultValue) {
        if (defaultValue == null) {
            return sp.getAll().get(key);
        }
        try {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            }
            return sp.getString(key, String.valueOf(defaultValue));
        } catch (ClassCastException e) {
            // 存储的类型与默认值不符时返回默认值
            return defaultValue;
        }
    }

    /**
     * Removes every key of this file.
     */
    public void clear() {
        sp.edit().clear().commit();
    }
}
