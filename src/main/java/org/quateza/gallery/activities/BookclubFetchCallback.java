/*
 * Receives the bookclub list response and compares it with the copy kept in preferences under
 * "bookclub_list". A first response is stored directly, and a changed one is handed to a
 * BookclubSaveTask posted on the handler.
 */
package org.quateza.gallery.activities;

import android.content.SharedPreferences;
import android.os.Handler;

import com.sonelli.JsonResponseHandler;

import org.json.JSONArray;

public class BookclubFetchCallback extends JsonResponseHandler {
    public final SharedPreferences preferences;
    public final Handler handler;

    public BookclubFetchCallback(MainActivity activity, SharedPreferences preferences, Handler handler) {
        this.preferences = preferences;
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONArray response) {
        super.onResponse(response);
        String storedList = preferences.getString("bookclub_list", "");
        // The empty default means nothing has been stored yet; a response equal to the stored text
        // leads to no write at all.
        if (storedList.equals("")) {
            preferences.edit().putString("bookclub_list", response.toString()).apply();
        } else if (!response.toString().equals(storedList)) {
            handler.post(new BookclubSaveTask(this, response));
        }
    }
}
