/*
 * Exercises SSH connection flows against a TestSshServer that is started fresh before each test
 * and closed after it. ssh.address("secret") gives an address that logs in, and
 * ssh.address("wrong") one that fails with an auth error. The quickConnect helper drives the home
 * screen's prompt and returns the intent it started. awaitOutput polls the terminal's output view
 * while idling the main looper. The tests cover running a remote command, saving a connection, the
 * failure message, the paged list of saved connections sorted by use, and saving from the manage
 * screen then opening from the address book.
 */
package org.quateza.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.activities.AddressBookActivity;
import org.quateza.gallery.activities.MainActivity;
import org.quateza.gallery.activities.ManageConnectionActivity;
import org.quateza.gallery.activities.TerminalEmulatorActivity;
import org.quateza.gallery.models.Connection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {
    private TestSshServer ssh;

    @Before
    public void startServer() throws Exception {
        ssh = new TestSshServer();
    }

    @After
    public void stopServer() throws Exception {
        ssh.close();
    }

    /** Opens the quick connect prompt from card 0, fills it in and presses Connect. */
    private static Intent quickConnect(MainActivity activity, String address, boolean save) {
        // Card 0 is the Quick Connect card, as HomeScreenTest checks by its title.
        activity.cardAdapter.getItem(0).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds one layout. Its child 0 is the address field and child 1
        // is the save checkbox, so this helper depends on that order.
        ViewGroup fields = (ViewGroup) ((FrameLayout) prompt.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(address);
        ((CheckBox) fields.getChildAt(1)).setChecked(save);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work finish so any started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which emptyAddressDoesNotConnect relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the terminal's output holds the text. */
    private static String awaitOutput(TerminalEmulatorActivity terminal, String text) throws InterruptedException {
        TextView output = terminal.findViewById(R.id.terminal_output);
        // Up to 200 polls of 50 ms, about ten seconds, idling so output posted to the main looper
        // reaches the view.
        for (int i = 0; i < 200 && !output.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The text is returned even on timeout, so callers still assert on its content.
        return output.getText().toString();
    }

    @Test
    public void quickConnectWithSaveRunsACommandAndSavesTheConnection() throws Exception {
        MainActivity home = HomeScreenTest.launch().get();
        Intent intent = quickConnect(home, ssh.address("secret"), true);
        assertEquals(TerminalEmulatorActivity.class.getName(), intent.getComponent().getClassName());
        // The terminal gets its target as an ssh URI made from the typed address.
        assertEquals(Uri.parse("ssh://" + ssh.address("secret")), intent.getData());
        assertTrue(intent.getBooleanExtra("save", false));

        ActivityController<TerminalEmulatorActivity> controller = Robolectric.buildActivity(TerminalEmulatorActivity.class, intent).setup();
        TerminalEmulatorActivity terminal = controller.get();
        ((EditText) terminal.findViewById(R.id.terminal_input)).setText("echo answer-$((40 + 2))");
        terminal.findViewById(R.id.terminal_send).performClick();

        assertTrue(awaitOutput(terminal, "answer-42").contains("answer-42"));
        List<Connection> saved = Connection.all(terminal);
        assertEquals(1, saved.size());
        assertEquals(ssh.address("secret"), saved.get(0).address);
        // With save checked, the connection is stored once and counted as used once by this
        // session.
        assertEquals(1, saved.get(0).timesUsed);
        // Ends the terminal activity before @After closes the server.
        controller.destroy();
    }

    @Test
    public void emptyAddressDoesNotConnect() {
        MainActivity home = HomeScreenTest.launch().get();
        // A whitespace-only address starts no activity.
        assertNull(quickConnect(home, "  ", true));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        Intent intent = new Intent().setData(Uri.parse("ssh://" + ssh.address("wrong")));
        TerminalEmulatorActivity terminal = Robolectric.buildActivity(TerminalEmulatorActivity.class, intent).setup().get();

        // Waits for the prefix "Auth", then checks the full failure message.
        assertTrue(awaitOutput(terminal, "Auth").contains("Auth fail"));
        // A failed login leaves no saved connection.
        assertTrue(Connection.all(terminal).isEmpty());
    }

    @Test
    public void pagerListsSavedConnectionsMostUsedFirstThreeToAPage() {
        // Four connections used 5, 1, 9 and 3 times. At three to a page this makes two pages, with
        // 9, 5 and 3 on page 0 in descending use and host1 alone on page 1.
        int[] uses = {5, 1, 9, 3};
        for (int i = 0; i < uses.length; i++) {
            new Connection(UUID.randomUUID(), "host" + uses[i], "tester@host" + uses[i], uses[i]).save(RuntimeEnvironment.getApplication());
        }
        MainActivity home = HomeScreenTest.launch().get();

        assertEquals(2, home.pagerAdapter.getCount());
        // Builds page 0 into a throwaway container so its rows can be read directly.
        ViewGroup page = (ViewGroup) home.pagerAdapter.instantiateItem(new FrameLayout(home), 0);
        assertEquals(3, page.getChildCount());
        String[] expected = {"host9", "host5", "host3"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) page.getChildAt(i)).getText().toString());
        }
        page.getChildAt(0).performClick();
        // Clicking a row opens the saved address as an ssh URI.
        assertEquals(Uri.parse("ssh://tester@host9"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void savedConnectionFromManageScreenOpensFromTheAddressBook() {
        ManageConnectionActivity manage = Robolectric.buildActivity(ManageConnectionActivity.class).setup().get();
        manage.findViewById(R.id.connection_save).performClick();
        // A save with empty fields stores nothing.
        assertTrue(Connection.all(manage).isEmpty());
        ((EditText) manage.findViewById(R.id.connection_nickname)).setText("box");
        ((EditText) manage.findViewById(R.id.connection_address)).setText("tester@box:2222");
        manage.findViewById(R.id.connection_save).performClick();
        // A valid save finishes the manage screen.
        assertTrue(manage.isFinishing());

        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        assertEquals("box", book.getListAdapter().getItem(0));
        shadowOf(book.getListView()).performItemClick(0);
        // The list shows the nickname, while the click opens the address, including its port.
        assertEquals(Uri.parse("ssh://tester@box:2222"), shadowOf(book).getNextStartedActivity().getData());
    }
}
