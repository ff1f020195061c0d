package com.sonelli;

import org.quateza.gallery.models.User;

public class AccountUtils {

    /**
     * A user counts as signed in once the account service has given it a session.
     */
    public static boolean isSignedIn(User user) {
        return user != null && user.session != null && !user.session.isEmpty();
    }
}
