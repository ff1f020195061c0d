/*
 * Runnable that overwrites the stored bookclub list with a changed one and sets "bookclub:new",
 * which makes MainActivity.loadBookclubs skip every later fetch while it stays set.
 */
package org.quateza.gallery.activities;

import org.json.JSONArray;

public class BookclubSaveTask implements Runnable {
    public final BookclubFetchCallback callback;
    public final JSONArray list;

    public BookclubSaveTask(BookclubFetchCallback callback, JSONArray list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public void run() {
        this.callback.preferences.edit().putString("bookclub_list", this.list.toString()).apply();
        this.callback.preferences.edit().putBoolean("bookclub:new", true).apply();
    }
}
