/*
 * Shows a form with a nickname field and an address field and, on Save, stores a new Connection
 * with a fresh random id and a use count of zero, then closes the screen.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.quateza.gallery.R;
import org.quateza.gallery.models.Connection;

import java.util.UUID;

/**
 * Saves a new connection from a nickname and an address; an empty address is refused.
 */
public class ManageConnectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_connection);
        final EditText nickname = findViewById(R.id.connection_nickname);
        final EditText address = findViewById(R.id.connection_address);
        findViewById(R.id.connection_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String to = address.getText().toString().trim();
                // The address is trimmed before the check, so an address of only spaces counts as
                // empty; the address hint is then shown as the field's error and nothing is saved.
                if (to.isEmpty()) {
                    address.setError(getString(R.string.address_hint));
                    return;
                }
                String name = nickname.getText().toString().trim();
                // A blank nickname falls back to the address, so an empty nickname with address
                // "user@host" is saved under the nickname "user@host". Each save draws a new
                // random id, so saving the same address twice gives two entries.
                new Connection(UUID.randomUUID(), name.isEmpty() ? to : name, to, 0).save(ManageConnectionActivity.this);
                finish();
            }
        });
    }
}
