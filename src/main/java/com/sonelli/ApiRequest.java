/*
 * Sends a GET on a new background thread and passes the parsed JSON array to the handler on that
 * thread, not on the main thread. Parameters from addParameter collect in one builder that is read
 * only when execute builds the address, so they must be added first. They replace any query
 * already in the url. When the "api:endpoint" preference is set, its scheme and authority are
 * swapped in and the path of the url is kept.
 */
package com.sonelli;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET request to the vendor's API whose JSON array answer goes to a {@link JsonResponseHandler}.
 * The default-preferences string "api:endpoint" (e.g. http://127.0.0.1:8080), when set, replaces
 * the address's scheme, host and port.
 */
public class ApiRequest {
    private static final String TAG = "ApiRequest";

    /**
     * Only its query is used; adding the same name twice sends both pairs.
     */
    private final Uri.Builder parameters = new Uri.Builder();

    public void addParameter(String name, String value) {
        parameters.appendQueryParameter(name, value);
    }

    public void execute(Context context, String url, final JsonResponseHandler handler) {
        Uri uri = Uri.parse(url);
        String endpoint = PreferenceManager.getDefaultSharedPreferences(context).getString("api:endpoint", null);
        if (endpoint != null) {
            Uri replacement = Uri.parse(endpoint);
            // The authority covers host, port and any user info, so all three come from the
            // preference.
            uri = uri.buildUpon().scheme(replacement.getScheme())
                    .encodedAuthority(replacement.getEncodedAuthority()).build();
        }
        final String address = uri.buildUpon().encodedQuery(parameters.build().getEncodedQuery()).build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        handler.onResponse(new JSONArray(body.toString("UTF-8")));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Any failure ends here, including a body that is not a JSON array, and the
                    // handler is never called.
                    Logger.error(TAG, "Request to " + address + " failed: " + e);
                }
            }
        }).start();
    }
}
