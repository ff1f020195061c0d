package org.quateza.gallery.models;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default preferences.
 */
public class Config {

    public static boolean getBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
