/*
 * Runs the licensed home screen against a local HTTP stub that serves a tab-separated book list
 * from a temp file, and checks what ends up in the "bookclub_list" preference. The setup points
 * the "api:endpoint" preference at the stub, signs out and has billing report the PRO product. The
 * test rewrites the file between restarts to change what is served. It also checks the
 * "bookclub:new" flag, which blocks further fetches until the list screen has been opened.
 */
package org.quateza.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sonelli.LicenseManager;
import com.sonelli.PurchaseUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.BookclubActivity;
import org.quateza.gallery.activities.MainActivity;
import org.quateza.gallery.services.BillingService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import stubs.BookclubServer;

@RunWith(RobolectricTestRunner.class)
public class BookclubTest {
    private SharedPreferences prefs;
    private Path data;
    private HttpServer server;

    @Before
    public void serverAndPurchase() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A temp file, so the test can rewrite it later and the stub serves the new rows on its
        // next request.
        data = Files.createTempFile("bookclub", ".tsv");
        Files.write(data, "US\tWalden\tThoreau\nGB\tMiddlemarch\tEliot\n".getBytes());
        // Port 0 lets the system choose a free port; the real port is read back from the server
        // address on the next line.
        server = BookclubServer.start(0, data);
        // commit() writes synchronously, so the endpoint is stored before any activity starts and
        // fetches.
        prefs.edit().putString("api:endpoint", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        PurchaseUtils.signIn(null);
        LicenseManager.getInstance().setPurchases(Collections.<String>emptySet());
        BillingService.setOwnedProducts(LicenseManager.PRO);
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the stub at once, so the next test can start its own.
        server.stop(0);
    }

    /** Starts the home screen again and waits until the stored list has the title (or 1 s). */
    private void restartAndAwait(ActivityController<MainActivity> controller, String title) throws InterruptedException {
        HomeScreenTest.restart(controller);
        // Polls up to 50 times at 20 ms, about one second. Idling the main looper on each pass
        // lets posted results of the fetch be handled and stored.
        for (int i = 0; i < 50 && !prefs.getString("bookclub_list", "").contains(title); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void licensedStartFetchesStoresAndMarksChangedLists() throws Exception {
        ActivityController<MainActivity> controller = HomeScreenTest.launch();
        // Nothing is stored after the first launch. As in HomeScreenTest, licensed behaviour only
        // shows up after a restart.
        assertEquals("", prefs.getString("bookclub_list", ""));

        restartAndAwait(controller, "Walden");
        // Of the two served rows, only the US row is kept. It is stored as JSON with keys
        // location, title and author.
        assertEquals("[{\"location\":\"US\",\"title\":\"Walden\",\"author\":\"Thoreau\"}]", prefs.getString("bookclub_list", ""));
        // A first fetch into an empty list does not raise the new flag.
        assertFalse(prefs.getBoolean("bookclub:new", false));

        Files.write(data, "US\tWalden\tThoreau\nUS\tBeloved\tMorrison\n".getBytes());
        restartAndAwait(controller, "Beloved");
        assertTrue(prefs.getString("bookclub_list", "").contains("Beloved"));
        // A list that differs from the stored one raises the new flag.
        assertTrue(prefs.getBoolean("bookclub:new", false));

        // While the new list is unseen, nothing more is fetched.
        Files.write(data, "US\tEmma\tAusten\n".getBytes());
        // Here the wait runs out after about one second, because the Emma row is never fetched
        // while the flag is set.
        restartAndAwait(controller, "Emma");
        assertFalse(prefs.getString("bookclub_list", "").contains("Emma"));

        BookclubActivity bookclub = Robolectric.buildActivity(BookclubActivity.class).setup().get();
        // The adapter holds both stored titles in served order, so Beloved sits at index 1.
        assertEquals(2, bookclub.getListAdapter().getCount());
        assertEquals("Beloved", bookclub.getListAdapter().getItem(1));
        // Opening the list screen clears the flag, so the next start may fetch again.
        assertFalse(prefs.getBoolean("bookclub:new", false));
    }
}
