/*
 * Shows the team share text from the app's string resources in the layout that holds a single text
 * view.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.quateza.gallery.R;

public class TeamShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.team_share_text);
    }
}
