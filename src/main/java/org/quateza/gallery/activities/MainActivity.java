/*
 * Home screen activity that shows a list of cards and sends card taps to other screens.
 * onCreateSession sets the layout and attaches an empty CardListAdapter, and startBackgroundTasks
 * then fills it through buildCards before scheduling a pager refresh, push registration and a
 * billing connection. Each card carries an integer id that onCardClick switches on to pick a
 * destination. Cards that depend on the user are added from the PurchaseUtils.getUser listener, so
 * their place in the list depends on when that listener runs. The billing connection opened in
 * startBackgroundTasks is closed in onStop, and a "cloudsync" extra on a new intent starts a sync.
 */
package org.quateza.gallery.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sonelli.AccountUtils;
import com.sonelli.ApiRequest;
import com.sonelli.CardListAdapter;
import com.sonelli.FrequentlyUsedPagerAdapter;
import com.sonelli.LicenseManager;
import com.sonelli.PurchaseUtils;
import com.sonelli.util.QuickConnectPrompt;
import com.sonelli.util.SessionedActivity;

import org.quateza.gallery.models.Config;
import org.quateza.gallery.models.User;
import org.quateza.gallery.services.BillingService;
import org.quateza.gallery.services.CloudSync;
import org.quateza.gallery.services.PushNotification;
import org.quateza.gallery.views.CardListItem;
import org.quateza.gallery.views.ListviewSafeViewPager;

public class MainActivity extends SessionedActivity implements CardListItem.OnClickListener {

    public ListView listView;
    public CardListAdapter cardAdapter;
    public FrequentlyUsedPagerAdapter pagerAdapter;
    public final BillingService billingService = new BillingService(this);

    // Card ids are the ones passed to the CardListItem constructors in buildCards() and friends
    @Override
    public void onCardClick(int cardId) {
        // Ids 0 and 1 fall through to default: card 0 has its own listener, and card 1 is built
        // without one. For example, tapping the settings card (id 7) starts SettingsActivity.
        switch (cardId) {
            case 2:
                startActivity(new Intent(MainActivity.this, AddressBookActivity.class));
                break;

            case 3:
                startActivity(new Intent(MainActivity.this, PluginsActivity.class));
                break;

            case 4:
                startActivity(new Intent(MainActivity.this, PurchaseActivity.class));
                break;

            case 5:
                startActivity(new Intent(MainActivity.this, ManageCloudSyncActivity.class));
                break;

            case 6:
                startActivity(new Intent(MainActivity.this, TeamShareActivity.class));
                break;

            case 7:
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                break;

            case 8:
                // An implicit view intent, so the system chooses which app opens the page.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://vendor.example/faq"));
                startActivity(intent);
                break;

            case 9:
                startActivity(new Intent(MainActivity.this, BookclubActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateSession(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The layout must be set before findViewById, or the list lookup finds no view.
        setContentView(2131492900);

        listView = findViewById(2131296540);
        // The adapter starts empty; buildCards adds the cards later.
        cardAdapter = new CardListAdapter();
        listView.setAdapter(cardAdapter);
    }

    @Override
    public void startBackgroundTasks() {
        // buildCards must run first because it creates pagerAdapter, which the runnable posted 100
        // ms later dereferences.
        buildCards();
        // This Handler binds to the calling thread's Looper, so both delayed runnables run on that
        // thread, the refresh at 100 ms and the billing connection at 200 ms.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.refresh();
            }
        }, 100);
        // Push registration runs on a separate thread so it does not block the thread that runs
        // startBackgroundTasks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushNotification.register(MainActivity.this);
            }
        }).start();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingService.connect(new BillingService.OnServiceConnectedListener() {
                    @Override
                    public void onConnected() {
                        // refreshPurchases is called only once the service reports it is
                        // connected; a BillingException is printed and otherwise ignored.
                        try {
                            billingService.refreshPurchases();
                        } catch (BillingService.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                );
            }
        }, 200);
    }

    /**
     * Each card is added only when LicenseManager allows it, so a signed-in user may get zero, one
     * or two cards here.
     */
    public void addAccountCards() {
        // cloud sync card
        if (LicenseManager.getInstance().isCloudSyncAvailable()) {
            CardListItem cloudSyncCard = new CardListItem(MainActivity.this, 5);

            cloudSyncCard.setOnClickListener(this);
            cloudSyncCard.setTitle(
                    getString(2131820656));

            // With cloud sync enabled the subtitle shows CloudSync's status summary; otherwise it
            // shows a fixed string.
            if (Config.getBoolean(MainActivity.this, "cloudsync:enabled")) {
                cloudSyncCard.setSubtitle(CloudSync.getStatusSummary(MainActivity.this));
            } else {
                cloudSyncCard.setSubtitle(getString(2131820657));
            }

            cloudSyncCard.setIcon(2131820932);
            cardAdapter.add(cloudSyncCard);
        }

        // team share card
        if (LicenseManager.getInstance().isTeamShareAvailable()) {
            CardListItem teamShareCard = new CardListItem(MainActivity.this, 6);

            teamShareCard.setOnClickListener(this);
            teamShareCard.setTitle(getString(2131821512));
            teamShareCard.setSubtitle(getString(2131821469));
            teamShareCard.setIcon(2131821007);
            cardAdapter.add(teamShareCard);
        }

    }

    public void addLoginCard() {
        // Id 4 makes onCardClick open PurchaseActivity.
        CardListItem loginCard = new CardListItem(this, 4);
        loginCard.setOnClickListener(this);
        loginCard.setTitle(getString(2131821547));
        loginCard.setSubtitle(getString(2131820654));
        loginCard.setIcon(2131821162);
        cardAdapter.add(loginCard);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(2131558409, menu);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getExtras can return null, which handleCloudSyncExtra checks for.
        handleCloudSyncExtra(intent.getExtras());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the connect scheduled in startBackgroundTasks.
        billingService.disconnect();
    }

    public void loadBookclubs(final CardListItem bookclubCard) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // Once BookclubSaveTask has set the flag, no further requests are made until the flag is
        // cleared.
        if (prefs.getBoolean("bookclub:new", false)) {
            return;
        }

        // The callback posts BookclubSaveTask through this handler, so the save runs on this
        // thread's Looper.
        final Handler handler = new Handler();
        ApiRequest request = new ApiRequest();
        // The locale's country code is sent with the request.
        request.addParameter("requested-location", getResources().getConfiguration().locale.getCountry());

        // The callback receives the same default preferences read above, so its reads and writes
        // go to the same store this flag check uses.
        request.execute(MainActivity.this, "https://api.vendor.example/bookclub", new BookclubFetchCallback(this, prefs, handler));
    }

    public void buildCards() {
        // Clearing first keeps repeated calls from adding the same cards twice.
        cardAdapter.clear();

        CardListItem connectCard = new CardListItem(MainActivity.this, 0);
        // The connect card (id 0) uses its own listener instead of onCardClick and opens a prompt
        // whose onConnect starts the terminal activity with the chosen URI and save choice.
        connectCard.setOnClickListener(new CardListItem.OnClickListener() {
            @Override
            public void onCardClick(int cardId) {
                QuickConnectPrompt prompt = new QuickConnectPrompt(MainActivity.this, new QuickConnectPrompt.QuickConnectPromptListener() {
                    @Override
                    public void onConnect(Uri uri, boolean save) {
                        Intent intent = new Intent(MainActivity.this, TerminalEmulatorActivity.class);
                        intent.setData(uri);
                        intent.putExtra("save", save);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // nothing left to do...
                    }
                });
                // A dialog is not shown for an activity that is already finishing.
                if (!isFinishing()) {
                    prompt.show();
                }
            }
        });
        connectCard.setTitle(getString(2131821411));

        connectCard.setSubtitle(getString(2131820692));

        connectCard.setIcon(2131820896);
        cardAdapter.add(connectCard);

        CardListItem frequentlyUsedCard = new CardListItem(MainActivity.this, 1);
        frequentlyUsedCard.setTitle(getString(2131820841));
        frequentlyUsedCard.setSubtitle(getString(2131821410));
        frequentlyUsedCard.setIcon(2131821124);

        final ListviewSafeViewPager pager = new ListviewSafeViewPager(this);
        pager.setTag("frequentlyUsedPager");
        // Stored in the field so the delayed refresh in startBackgroundTasks can reach it; the
        // pager's height is taken from the adapter's page height.
        pagerAdapter = new FrequentlyUsedPagerAdapter(this, pager, 3);

        pager.setAdapter(pagerAdapter);

        pager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pagerAdapter.getPageHeight()));

        frequentlyUsedCard.setContent(pager);

        // Left and right padding are removed, top padding is kept and bottom padding is halved, so
        // a bottom of 16 px becomes 8 px.
        frequentlyUsedCard.getContent().setPadding(0, frequentlyUsedCard.getContent().getPaddingTop(), 0,
                frequentlyUsedCard.getContent().getPaddingBottom() / 2);
        cardAdapter.add(frequentlyUsedCard);

        CardListItem manageAddressesCard = new CardListItem(MainActivity.this, 2);
        manageAddressesCard.setOnClickListener(this);
        manageAddressesCard.setTitle(getString(2131821252));
        manageAddressesCard.setSubtitle(getString(2131821260));
        manageAddressesCard.setIcon(2131821004);
        cardAdapter.add(manageAddressesCard);

        // A failure and a signed-out user both lead to the login card, while a signed-in user gets
        // the account cards instead.
        PurchaseUtils.getUser(this, new PurchaseUtils.UserListener() {
            @Override
            public void onFailure(String reason) {
                super.onFailure(reason);
                addLoginCard();
            }

            @Override
            public void onSuccess(User user) {
                super.onSuccess(user);

                if (AccountUtils.isSignedIn(user)) {
                    addAccountCards();
                } else {
                    addLoginCard();
                }
            }
        });

        // settings card
        CardListItem settingsCard = new CardListItem(MainActivity.this, 7);
        // Id 7 makes onCardClick start SettingsActivity.
        settingsCard.setOnClickListener(this);
        settingsCard.setTitle(getString(2131821265));
        settingsCard.setSubtitle(getString(2131821362));
        settingsCard.setIcon(2131820938);
        cardAdapter.add(settingsCard);

        CardListItem helpAndFeedbackCard = new CardListItem(MainActivity.this, 8);
        // Id 8 makes onCardClick open the help page in a browser.
        helpAndFeedbackCard.setOnClickListener(this);
        helpAndFeedbackCard.setTitle(getString(2131820858));
        helpAndFeedbackCard.setSubtitle(getString(2131821573));
        helpAndFeedbackCard.setIcon(2131821084);
        cardAdapter.add(helpAndFeedbackCard);

        // plugins card
        if (LicenseManager.getInstance().isPluginsAvailable()) {
            CardListItem pluginsCard = new CardListItem(this, 3);
            pluginsCard.setOnClickListener(this);
            pluginsCard.setTitle(getString(2131821384));
            pluginsCard.setSubtitle(getString(2131820792));
            pluginsCard.setIcon(2131821082);
            // Plugins and bookclub cards are both drawn without a divider.
            pluginsCard.setShowDivider(false);
            cardAdapter.add(pluginsCard);
        }

        // bookclub card
        if (LicenseManager.getInstance().isBookclubAvailable(this)) {
            CardListItem bookclubCard = new CardListItem(MainActivity.this, 9);
            bookclubCard.setOnClickListener(this);
            bookclubCard.setTitle(getString(2131820630));
            bookclubCard.setSubtitle(getString(2131820814));
            bookclubCard.setIcon(2131820897);
            bookclubCard.setShowDivider(false);
            cardAdapter.add(bookclubCard);

            // The card is added before the fetch, so it shows even when the fetch is skipped or
            // fails.
            loadBookclubs(bookclubCard);
        }
    }

    public void handleCloudSyncExtra(Bundle extras) {
        // A null bundle means there is nothing to act on.
        if (extras == null) return;

        if (extras.getBoolean("cloudsync", false)) {
            CloudSync.sync(MainActivity.this);
            // Removing the key from this bundle stops a later check of the same bundle from
            // syncing again.
            extras.remove("cloudsync");
        }
    }
}
