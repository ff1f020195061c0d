package org.quateza.gallery.services;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sonelli.Logger;

import java.util.UUID;

/**
 * STAND-IN for the push messaging service, which cannot be had here. Registering only gives the
 * device a token of its own and keeps it.
 */
public class PushNotification {

    public static void register(Context context) {
        String token = UUID.randomUUID().toString();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("push:token", token).apply();
        Logger.info("PushNotification", "Registered for push messages");
    }
}
