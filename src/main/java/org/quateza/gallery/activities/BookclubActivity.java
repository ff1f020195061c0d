/*
 * Reads the bookclub list, stored in default preferences as a JSON array of objects, shows each
 * entry's title and clears the "bookclub:new" flag.
 */
package org.quateza.gallery.activities;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored bookclub list, by title. Opening it marks the list as seen.
 */
public class BookclubActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> titles = new ArrayList<>();
        try {
            // A missing preference reads as "[]", which gives an empty list.
            JSONArray list = new JSONArray(prefs.getString("bookclub_list", "[]"));
            for (int i = 0; i < list.length(); i++) {
                titles.add(list.getJSONObject(i).getString("title"));
            }
        } catch (JSONException e) {
            // An entry that is not an object or has no title stops the whole screen; it is not
            // skipped.
            throw new IllegalStateException("Stored bookclub list is not a list of entries", e);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // Cleared on every open, even when the list is empty.
        prefs.edit().putBoolean("bookclub:new", false).apply();
    }
}
