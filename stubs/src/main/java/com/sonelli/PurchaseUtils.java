package com.sonelli;

import android.content.Context;

import org.quateza.gallery.models.User;

/**
 * STAND-IN for the vendor's account service, which cannot be had here. Nobody is signed in unless
 * a test's own call to {@link #signIn} signs a user in.
 */
public class PurchaseUtils {

    public static class UserListener {
        public void onFailure(String reason) {
            Logger.warn("PurchaseUtils", "User lookup failed: " + reason);
        }

        public void onSuccess(User user) {
            Logger.debug("PurchaseUtils", "User lookup gave " + user.email);
        }
    }

    private static User user;

    /**
     * For tests only: the user the account service answers with; null signs out.
     */
    public static synchronized void signIn(User signedIn) {
        user = signedIn;
    }

    public static synchronized void getUser(Context context, UserListener listener) {
        if (user == null) {
            listener.onFailure("Not signed in");
        } else {
            listener.onSuccess(user);
        }
    }
}
