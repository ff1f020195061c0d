/*
 * Checks which cards the home screen builds for each mix of sign-in and license state, and what
 * each card opens. It also provides launch, restart, cardIds and subtitle, which BookclubTest and
 * ConnectionsTest use too. Billing, sign-in and purchases are static state, so each test resets
 * them first. Cards reflect what billing has reported when they are built, so a product reported
 * after the first start shows only after restart.
 */
package org.quateza.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sonelli.LicenseManager;
import com.sonelli.PurchaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.AddressBookActivity;
import org.quateza.gallery.activities.BookclubActivity;
import org.quateza.gallery.activities.MainActivity;
import org.quateza.gallery.activities.ManageCloudSyncActivity;
import org.quateza.gallery.activities.PluginsActivity;
import org.quateza.gallery.activities.PurchaseActivity;
import org.quateza.gallery.activities.SettingsActivity;
import org.quateza.gallery.activities.TeamShareActivity;
import org.quateza.gallery.models.User;
import org.quateza.gallery.services.BillingService;
import org.quateza.gallery.services.CloudSync;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Resets the shared billing, sign-in and purchase state so no test sees another's setup.
     */
    @Before
    public void signedOutAndUnlicensed() {
        BillingService.setOwnedProducts();
        PurchaseUtils.signIn(null);
        LicenseManager.getInstance().setPurchases(Collections.<String>emptySet());
    }

    /** Starts the home screen as the launcher does and lets its delayed start tasks run. */
    static ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs main-looper tasks due within the next 300 ms, including start work posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    /** Stops and starts the screen again, so its cards are built with what billing reported. */
    static MainActivity restart(ActivityController<MainActivity> controller) {
        // Drives the full stop-and-restart lifecycle back to resumed, then lets delayed tasks run
        // again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller.get();
    }

    static List<Integer> cardIds(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < activity.cardAdapter.getCount(); i++) {
            ids.add(activity.cardAdapter.getItem(i).cardId);
        }
        return ids;
    }

    static CharSequence subtitle(MainActivity activity, int cardId) {
        // The card must be in the list, since its position is looked up by id.
        int position = cardIds(activity).indexOf(cardId);
        return ((TextView) activity.cardAdapter.getItem(position).findViewById(R.id.card_subtitle)).getText();
    }

    @Test
    public void signedOutUnlicensedStartShowsTheFreeCardsAndTheLoginCard() {
        MainActivity activity = launch().get();

        // Signed out and unlicensed: the free cards plus card 4, the login card.
        assertEquals(Arrays.asList(0, 1, 2, 4, 7, 8), cardIds(activity));
        assertEquals("Quick Connect", ((TextView) activity.cardAdapter.getItem(0).findViewById(R.id.card_title)).getText().toString());
        assertEquals("■", ((TextView) activity.cardAdapter.getItem(0).findViewById(R.id.card_icon)).getText().toString());
        assertNotNull(activity.listView.getAdapter());
        // Billing stays connected while the screen is started; purchaseRefreshedAfterStart...
        // checks that it disconnects after stop.
        assertTrue(activity.billingService.isConnected());
        assertFalse(LicenseManager.getInstance().isPluginsAvailable());
    }

    @Test
    public void purchaseRefreshedAfterStartShowsLicensedAndAccountCardsOnTheNextStart() {
        BillingService.setOwnedProducts(LicenseManager.PRO);
        PurchaseUtils.signIn(new User("ann@example.org", "session-1"));
        ActivityController<MainActivity> controller = launch();
        // Here billing owns PRO and the user has a session, yet the first start shows no account
        // or licensed cards, because the cards were built before billing reported. Card 4 is gone
        // because the user is signed in.
        assertEquals(Arrays.asList(0, 1, 2, 7, 8), cardIds(controller.get()));
        assertTrue(LicenseManager.getInstance().isPluginsAvailable());

        MainActivity activity = restart(controller);

        // After restart, account cards 5 and 6 follow card 2, and cards 3 and 9 come after 8.
        assertEquals(Arrays.asList(0, 1, 2, 5, 6, 7, 8, 3, 9), cardIds(activity));
        // With cloud sync off, card 5's subtitle says so rather than giving a sync status.
        assertEquals("Cloud sync is switched off", subtitle(activity, 5).toString());
        controller.pause().stop();
        assertFalse(activity.billingService.isConnected());
    }

    @Test
    public void signedInButUnlicensedGetsNoAccountCards() {
        PurchaseUtils.signIn(new User("ann@example.org", "session-1"));
        assertEquals(Arrays.asList(0, 1, 2, 7, 8), cardIds(launch().get()));
    }

    @Test
    public void userWithoutSessionGetsTheLoginCard() {
        // A user with a null session counts as signed out and gets the login card.
        PurchaseUtils.signIn(new User("ann@example.org", null));
        assertEquals(Arrays.asList(0, 1, 2, 4, 7, 8), cardIds(launch().get()));
    }

    @Test
    public void cloudSyncSubtitleIsTheSyncStatusWhileEnabled() {
        BillingService.setOwnedProducts(LicenseManager.PRO);
        PurchaseUtils.signIn(new User("ann@example.org", "session-1"));
        ActivityController<MainActivity> controller = launch();
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("cloudsync:enabled", true).commit();

        MainActivity activity = restart(controller);

        // Once the "cloudsync:enabled" preference is set, card 5 shows the sync status instead.
        assertEquals("Never synced", subtitle(activity, 5).toString());
    }

    @Test
    public void eachCardOpensItsScreen() {
        BillingService.setOwnedProducts(LicenseManager.PRO);
        PurchaseUtils.signIn(new User("ann@example.org", "session-1"));
        MainActivity activity = restart(launch());
        // Pairs of card id and the activity its click must start.
        Object[][] opens = {{2, AddressBookActivity.class}, {3, PluginsActivity.class},
                {5, ManageCloudSyncActivity.class}, {6, TeamShareActivity.class}, {7, SettingsActivity.class},
                {9, BookclubActivity.class}};
        for (Object[] card : opens) {
            activity.cardAdapter.getItem(cardIds(activity).indexOf(card[0])).performClick();
            assertEquals(((Class<?>) card[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        activity.cardAdapter.getItem(cardIds(activity).indexOf(8)).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Card 8 opens a web page through ACTION_VIEW instead of an activity class.
        assertEquals(Uri.parse("https://vendor.example/faq"), help.getData());

        activity.onCardClick(1);
        // Card 1 starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginCardOpensPurchase() {
        MainActivity activity = launch().get();
        activity.cardAdapter.getItem(cardIds(activity).indexOf(4)).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cloudSyncExtraOfANewIntentSyncs() {
        PurchaseUtils.signIn(new User("ann@example.org", "session-1"));
        ActivityController<MainActivity> controller = launch();

        // A new intent with the "cloudsync" extra runs a sync, even for a signed-in user without a
        // license, so the status then starts with "Last synced".
        controller.newIntent(new Intent().putExtra("cloudsync", true));

        assertTrue(CloudSync.getStatusSummary(controller.get()).startsWith("Last synced"));
    }

    @Test
    public void optionsMenuInflates() {
        MainActivity activity = launch().get();
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, activity.listView).getMenu()));
    }

    @Test
    public void startRegistersForPush() throws InterruptedException {
        MainActivity activity = launch().get();
        // Polls up to 100 times at 50 ms, about five seconds, for a push token to be stored after
        // start. The main looper is not idled in this loop.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(activity).getString("push:token", null) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("push:token", null));
    }
}
