package org.quateza.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import stubs.BookclubServer;

/**
 * Starts the app in Robolectric, its host here: starts the bookclub stand-in on a free loopback
 * port and points "api:endpoint" at it, launches the home screen as the launcher does,
 * lets its delayed start tasks run and prints each card's title and subtitle. It asserts nothing;
 * the plain test run leaves it out (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        int port = BookclubServer.start(0, Paths.get("stubs/server/bookclub.tsv")).getAddress().getPort();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api:endpoint", "http://127.0.0.1:" + port).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < activity.cardAdapter.getCount(); i++) {
            System.out.println(((TextView) activity.cardAdapter.getItem(i).findViewById(R.id.card_title)).getText()
                    + " | " + ((TextView) activity.cardAdapter.getItem(i).findViewById(R.id.card_subtitle)).getText());
        }
    }
}
