/*
 * Reads and writes string values in the context app's default SharedPreferences.
 */
package com.meizu.smart.wristband.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Text values in the app's default preferences.
 */
public class SharePreferencesUtil {

    /**
     * defaultValue comes back when the key is absent.
     */
    public static String getValueByKey(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setValueAtKey(Context context, String key, String value) {
        // commit writes at once and blocks the caller until the file is saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
