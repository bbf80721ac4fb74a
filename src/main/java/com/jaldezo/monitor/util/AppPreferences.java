/*
 * Thin wrapper around a named private SharedPreferences file: getPreferences opens it by name, and
 * the getters and savers read and write single keys. Saves use apply, so memory is updated at once
 * and the disk write happens in the background; a read right after a save already sees the new
 * value.
 */
package com.jaldezo.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名字保存的SharedPreferences
 */
public class AppPreferences {

    private SharedPreferences preferences;

    private AppPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AppPreferences getPreferences(Context context, String name) {
        return new AppPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBooleanPreferences(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getStringPreferences(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveBooleanPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveStringPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
