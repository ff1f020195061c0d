package com.sonelli.util;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that builds its screen in onCreateSession and starts its background work each time
 * it is started.
 */
public abstract class SessionedActivity extends Activity {

    public abstract void onCreateSession(Bundle savedInstanceState);

    public abstract void startBackgroundTasks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateSession(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        startBackgroundTasks();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
