/*
 * Lazily creates one shared wrapper over a private preferences file, opened from the application
 * context, and reads or writes string values in it; a missing key reads as null.
 */
package com.lanvezo.vrcinema.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvezo.vrcinema.MyApplication;

/**
 * The app's key/value store over SharedPreferences.
 */
public class SharedData {

    private static final String NAME = "vrcinema_shared_data";
    private static SharedData instance;
    private final SharedPreferences preferences;

    private SharedData(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads arriving first cannot build two instances;
     * MyApplication.getContext must already return a context when this first runs.
     */
    public static synchronized SharedData getInstance() {
        if (instance == null) {
            instance = new SharedData(MyApplication.getContext());
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void set(String key, String value) {
        // apply writes to disk asynchronously, but the new value is readable through this instance
        // at once.
        preferences.edit().putString(key, value).apply();
    }
}
