package com.sonelli;

import org.json.JSONArray;

/**
 * Receives the JSON array that an {@link ApiRequest} got back.
 */
public class JsonResponseHandler {

    public void onResponse(JSONArray response) {
        Logger.debug("ApiRequest", "Received " + response.length() + " entries");
    }
}
