package org.quateza.gallery.models;

/**
 * The account the app is used with; it has a session once signed in.
 */
public class User {
    public final String email;
    public final String session;

    public User(String email, String session) {
        this.email = email;
        this.session = session;
    }
}
