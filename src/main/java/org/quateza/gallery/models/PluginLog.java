package org.quateza.gallery.models;

import android.content.Context;
import android.os.Binder;

import com.sonelli.Logger;

/**
 * Log lines about what a plugin asked for, tagged with the plugin that asked.
 */
public class PluginLog {

    public static String createLogTag(Context context) {
        return "Plugin:" + context.getPackageManager().getNameForUid(Binder.getCallingUid());
    }

    public static void log(Context context, String tag, String message) {
        Logger.info(tag, message);
    }
}
