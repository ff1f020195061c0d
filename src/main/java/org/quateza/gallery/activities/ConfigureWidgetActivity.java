/*
 * Stores the entered update frequency in a preferences file kept for each widget id, runs the
 * widget provider's update for that widget, then returns RESULT_OK with the id so the launcher
 * keeps the widget.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.quateza.gallery.R;
import org.quateza.gallery.widgets.ConnectionWidgetProvider;

/**
 * Sets how often, in seconds, a widget's list is updated, then updates that widget.
 */
public class ConfigureWidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_widget);
        // Without the extra, the id is INVALID_APPWIDGET_ID and the value goes into the file named
        // after that id.
        final int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final EditText frequency = findViewById(R.id.widget_frequency);
        findViewById(R.id.widget_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String seconds = frequency.getText().toString().trim();
                // Only emptiness is checked; any other text, numeric or not, is stored as typed.
                if (seconds.isEmpty()) {
                    frequency.setError(getString(R.string.update_frequency_hint));
                    return;
                }
                // commit writes at once, before the provider's update runs in the next step.
                getSharedPreferences(getPackageName() + "_widget-" + widgetId, MODE_PRIVATE).edit()
                        .putString("widget:update_frequency", seconds).commit();
                // Android does not send the first update to a widget that has a configuration
                // activity, so it is run here by hand.
                new ConnectionWidgetProvider().onUpdate(ConfigureWidgetActivity.this,
                        AppWidgetManager.getInstance(ConfigureWidgetActivity.this), new int[]{widgetId});
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                finish();
            }
        });
    }
}
