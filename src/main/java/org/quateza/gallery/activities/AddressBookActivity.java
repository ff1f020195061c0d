/*
 * Lists the saved connections by nickname and opens the terminal with the tapped one's address.
 * The list is reloaded on every resume, so connections added or edited elsewhere appear on return.
 */
package org.quateza.gallery.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.quateza.gallery.models.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved connections; tapping one opens the terminal for it.
 */
public class AddressBookActivity extends ListActivity {
    private List<Connection> connections = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        connections = Connection.all(this);
        // Built in the same order as connections, so a row's position indexes the matching
        // Connection on click.
        List<String> nicknames = new ArrayList<>();
        for (Connection connection : connections) {
            nicknames.add(connection.nickname);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nicknames));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, TerminalEmulatorActivity.class).setData(connections.get(position).getUri()));
    }
}
