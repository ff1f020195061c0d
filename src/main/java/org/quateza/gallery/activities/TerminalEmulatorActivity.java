/*
 * Opens an interactive SSH shell for the address in the launching intent and mirrors it on screen.
 * A single-thread executor runs every shell-side step in submit order: connecting is its first
 * task, and each typed line is queued behind it. The shell's output is read on a thread of its own
 * and handed to the UI thread to append. Before connecting, the use count of the address's saved
 * connection is raised, or a connection is created first when the "save" extra is set. Destroying
 * the activity shuts the executor down and disconnects the session.
 */
package org.quateza.gallery.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;

import org.quateza.gallery.R;
import org.quateza.gallery.models.Connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A remote shell over SSH for the intent's ssh:// address: the shell's output is shown as it
 * comes, and each line typed is sent to it. With the extra "save" the address is saved as a
 * connection; a saved connection's use is counted.
 */
public class TerminalEmulatorActivity extends Activity {

    /**
     * This is one thread for connecting and for every write. Because it runs tasks strictly in
     * order, a send queued early still sees toShell once connect has run.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private TextView output;
    /**
     * This is volatile because it is set on the writer thread and read in onDestroy on the UI
     * thread.
     */
    private volatile Session session;
    /**
     * It is written and read only on the writer thread, and it stays null until the shell channel
     * is connected.
     */
    private OutputStream toShell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        output = findViewById(R.id.terminal_output);
        final EditText input = findViewById(R.id.terminal_input);
        findViewById(R.id.terminal_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newline is added so the remote shell receives a complete line. The field is
                // cleared at once, before the queued write has run.
                send(input.getText().toString() + "\n");
                input.setText("");
            }
        });

        final Uri uri = getIntent().getData();
        // The use count is saved before the connection is tried, so a connect that fails still
        // counts as a use.
        countUse(uri);
        // Connecting is the writer's first task, so lines typed meanwhile are sent once it is up.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                connect(uri);
            }
        });
    }

    private void countUse(Uri uri) {
        // The lookup compares the stored address with the URI's encoded authority exactly as
        // written, so user@host and user@host:22 are different connections.
        Connection connection = Connection.find(this, uri.getEncodedAuthority());
        if (connection == null && getIntent().getBooleanExtra("save", false)) {
            // getUserInfo is null when the URI has no user part, and String.valueOf turns that
            // into "null", which gives the nickname "null@host". Splitting at the first colon
            // keeps the password out of the nickname: "bob:pw" gives "bob".
            String user = String.valueOf(uri.getUserInfo()).split(":", 2)[0];
            connection = new Connection(UUID.randomUUID(), user + "@" + uri.getHost(), uri.getEncodedAuthority(), 0);
        }
        if (connection != null) {
            // Each launch adds one, whether the connection was found or just created, so a newly
            // saved connection is stored with a count of 1.
            connection.timesUsed++;
            connection.save(this);
        }
    }

    private void connect(Uri uri) {
        try {
            // openSession returns an already connected session or throws. A failure lands in the
            // catch below, and its message is shown in the output.
            session = Connection.openSession(uri);
            ChannelShell shell = (ChannelShell) session.openChannel("shell");
            final InputStream fromShell = shell.getInputStream();
            OutputStream out = shell.getOutputStream();
            // The streams are taken before the channel connects, and toShell is published only
            // afterwards, so send never writes to a channel that is not yet connected.
            shell.connect();
            toShell = out;
            // Reading blocks, so it needs its own thread; on the writer thread it would hold up
            // every typed line queued behind it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(fromShell);
                }
            }).start();
        } catch (Exception e) {
            // A null exception message shows as the line "null", because of string concatenation.
            show(e.getMessage() + "\n");
        }
    }

    private void read(InputStream fromShell) {
        try {
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream, or 0. Each chunk is
            // decoded on its own and appended as it arrives.
            for (int n; (n = fromShell.read(buffer)) > 0; ) {
                show(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            show(e.getMessage() + "\n");
        }
    }

    /**
     * Views may only be changed on the UI thread, and show is called from both the writer thread
     * and the reader thread.
     */
    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                output.append(text);
            }
        });
    }

    private void send(final String line) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // Before connect has succeeded, or after it has failed, there is no stream, and
                // the line is dropped without any message.
                if (toShell == null) {
                    return;
                }
                try {
                    toShell.write(line.getBytes(StandardCharsets.UTF_8));
                    toShell.flush();
                } catch (Exception e) {
                    show(e.getMessage() + "\n");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but lets writes already queued run to the end.
        writer.shutdown();
        // session is still null if openSession has not returned, for example when it failed.
        if (session != null) {
            session.disconnect();
        }
    }
}
