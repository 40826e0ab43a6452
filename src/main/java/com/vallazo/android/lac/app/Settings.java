package com.vallazo.android.lac.app;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's settings (R.xml.preferences), read live from the default SharedPreferences so that
 * changes made in SettingsActivity apply at once. Before load every key gives its default.
 */
public class Settings {

    private Context context = null;

    public void load(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean get(String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
