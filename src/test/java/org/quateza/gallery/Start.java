package org.quateza.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here: launches the home screen as the launcher does,
 * lets its delayed start tasks run and prints each card's title and subtitle. It asserts nothing;
 * the plain test run leaves it out (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < activity.cardAdapter.getCount(); i++) {
            System.out.println(((TextView) activity.cardAdapter.getItem(i).findViewById(R.id.card_title)).getText()
                    + " | " + ((TextView) activity.cardAdapter.getItem(i).findViewById(R.id.card_subtitle)).getText());
        }
    }
}
