package org.quateza.gallery.services;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sonelli.AccountUtils;
import com.sonelli.Logger;
import com.sonelli.PurchaseUtils;

import org.quateza.gallery.models.User;

import java.text.DateFormat;
import java.util.Date;

/**
 * STAND-IN for the vendor's cloud sync, whose server cannot be had here. A sync needs a signed-in
 * user; it sends nothing and only records when it ran.
 */
public class CloudSync {

    public static String getStatusSummary(Context context) {
        long last = PreferenceManager.getDefaultSharedPreferences(context).getLong("cloudsync:last_sync", 0);
        return last == 0 ? "Never synced" : "Last synced " + DateFormat.getDateTimeInstance().format(new Date(last));
    }

    public static void sync(final Context context) {
        PurchaseUtils.getUser(context, new PurchaseUtils.UserListener() {
            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);
                if (AccountUtils.isSignedIn(user)) {
                    Logger.info("CloudSync", "Synced for " + user.email);
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("cloudsync:last_sync", System.currentTimeMillis()).apply();
                }
            }
        });
    }
}
