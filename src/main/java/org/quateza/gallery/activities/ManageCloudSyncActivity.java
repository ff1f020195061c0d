/*
 * Shows the cloud sync status summary, a switch for the "cloudsync:enabled" default preference and
 * a sync-now button. The status line is read again after each manual sync.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.quateza.gallery.R;
import org.quateza.gallery.models.Config;
import org.quateza.gallery.services.CloudSync;

/**
 * Switches cloud sync on or off, shows its status and syncs on request.
 */
public class ManageCloudSyncActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_sync);
        final TextView status = findViewById(R.id.cloud_sync_status);
        status.setText(CloudSync.getStatusSummary(this));
        Switch enabled = findViewById(R.id.cloud_sync_enabled);
        // Read through Config, but written below straight to the default preferences.
        enabled.setChecked(Config.getBoolean(this, "cloudsync:enabled"));
        // The listener is added after setChecked, so setting the initial state does not write the
        // preference back.
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferenceManager.getDefaultSharedPreferences(ManageCloudSyncActivity.this).edit()
                        .putBoolean("cloudsync:enabled", checked).apply();
            }
        });
        findViewById(R.id.cloud_sync_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called from the click on the main thread; the status below shows whatever sync
                // has recorded by the time it returns.
                CloudSync.sync(ManageCloudSyncActivity.this);
                status.setText(CloudSync.getStatusSummary(ManageCloudSyncActivity.this));
            }
        });
    }
}
