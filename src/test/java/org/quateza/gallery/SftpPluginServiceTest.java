/*
 * Drives the SFTP plugin service through its binder interface against a real SSH server on
 * loopback, and checks what each call hands to its listener. Setup fills the server's root with a
 * small tree and with passwd and group files, saves a connection to that server, grants the PRO
 * purchase and binds the service. Every listener stub turns its callbacks into text lines on one
 * shared queue, and next() reads them back in arrival order. Calls in one test share a session, so
 * a change of working directory carries over to the calls after it. Other tests pause, resume and
 * cancel download jobs by handing intents to the service's receiver, then read each job's
 * transcript.
 */
package org.quateza.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonelli.ConnectionHandle;
import com.sonelli.LicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quateza.gallery.connections.ConnectionManager;
import org.quateza.gallery.models.Connection;
import org.quateza.gallery.pluginlibrary.ISftpPluginService;
import org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener;
import org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener;
import org.quateza.gallery.pluginlibrary.listeners.IPingListener;
import org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener;
import org.quateza.gallery.pluginlibrary.listeners.ISessionFinishedListener;
import org.quateza.gallery.pluginlibrary.listeners.IStatResultListener;
import org.quateza.gallery.pluginlibrary.listeners.IStringResultListener;
import org.quateza.gallery.pluginlibrary.parcelables.ParcelableAttributesEntry;
import org.quateza.gallery.services.SftpPluginService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SftpPluginServiceTest {
    /**
     * Callbacks arrive on the service's threads, so a blocking queue lets next() wait for them;
     * the order of lines is the order in which the callbacks ran.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private Context context;
    private TestSshServer ssh;
    private ISftpPluginService service;
    private String connectionId;
    /**
     * The uid and gid of the temporary root are written into passwd and group below, so "tester"
     * and "testers" resolve to the real owner of the files on the host.
     */
    private int uid;
    private int gid;

    private final ICommandSuccessListener command = new ICommandSuccessListener.CommandSuccessListenerStub() {
        public void onSuccess() { results.add("success"); }
        public void onProgress(String result) { results.add("progress " + result); }
        public void onFailure(String error) { results.add("failure " + error); }
    };
    private final IStringResultListener string = new IStringResultListener.StringResultListenerStub() {
        public void onStringResult(String result) { results.add("string " + result); }
        public void onFailure(String error) { results.add("failure " + error); }
        public void onError(String error) { results.add("error " + error); }
    };
    private final IStatResultListener stat = new IStatResultListener.StatResultListenerStub() {
        // Only the size and the directory flag are recorded: "stat 5 false" is a 5-byte plain
        // file, and a.txt holds its own 5-character name.
        public void onStatResult(ParcelableAttributesEntry entry) { results.add("stat " + entry.size + " " + entry.directory); }
        public void onFailure(String error) { results.add("failure " + error); }
        public void onError(String error) { results.add("error " + error); }
    };
    private final IAttributesEntryListener entries = new IAttributesEntryListener.AttributesEntryListenerStub() {
        public void onEntriesReady(ParcelableAttributesEntry[] found) {
            // A TreeSet sorts the names and drops duplicates, so the line does not depend on the
            // server's listing order, e.g. "ls [., .., a.txt, b.txt, c.txt, link, sub]".
            TreeSet<String> names = new TreeSet<>();
            for (ParcelableAttributesEntry entry : found) {
                names.add(entry.name);
            }
            results.add("ls " + names);
        }
        public void onFailure(String error) { results.add("failure " + error); }
        public void onError(String error) { results.add("error " + error); }
    };

    @Before
    public void serverWithFilesAndASavedConnection() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ssh = new TestSshServer();
        Path root = ssh.root;
        // The "unix" attribute view exists only on POSIX hosts; elsewhere Files.getAttribute
        // throws UnsupportedOperationException and every test fails in setup.
        uid = (Integer) Files.getAttribute(root, "unix:uid");
        gid = (Integer) Files.getAttribute(root, "unix:gid");
        Files.createDirectories(root.resolve("etc"));
        // Names given as text are looked up in this file, which is why "nobody" fails with "No
        // such name in /etc/passwd" while "tester" succeeds.
        Files.write(root.resolve("etc/passwd"), ("root:x:0:0::/root:/bin/sh\ntester:x:" + uid + ":" + gid + "::/:/bin/sh\n").getBytes());
        Files.write(root.resolve("etc/group"), ("root:x:0:\ntesters:x:" + gid + ":tester\n").getBytes());
        Files.createDirectories(root.resolve("data/sub"));
        for (String name : Arrays.asList("a.txt", "b.txt", "c.txt")) {
            Files.write(root.resolve("data").resolve(name), name.getBytes());
        }
        // The link target is relative, so asking for the real path of "link" from /data gives back
        // "a.txt".
        Files.createSymbolicLink(root.resolve("data/link"), Path.of("a.txt"));
        // 8 MiB of the byte 7 keeps the download running long enough to pause it midway; the tests
        // compare the local size with 8 * 1024 * 1024 = 8388608.
        byte[] big = new byte[8 * 1024 * 1024];
        Arrays.fill(big, (byte) 7);
        Files.write(root.resolve("big.bin"), big);

        Connection saved = new Connection(UUID.randomUUID(), "files", ssh.address("secret"), 0);
        saved.save(context);
        connectionId = saved.id.toString();
        // Listing needs this purchase: failuresReachTheListener clears it and then gets "failure
        // Access Denied".
        LicenseManager.getInstance().setPurchases(Collections.singleton(LicenseManager.PRO));

        // Bound as a plugin binds it; in one process the binder is the service's own.
        IBinder binder = Robolectric.buildService(SftpPluginService.class).create().get()
                .onBind(new Intent(context, SftpPluginService.class));
        service = ISftpPluginService.Stub.asInterface(binder);
    }

    @After
    public void stopServer() throws Exception {
        ssh.close();
    }

    private String next() throws InterruptedException {
        // Returns a readable line instead of null after 20 s, so a missed callback fails the
        // assertEquals with a clear message.
        String result = results.poll(20, TimeUnit.SECONDS);
        return result == null ? "nothing within 20 s" : result;
    }

    @Test
    public void everyCallReachesItsListener() throws Exception {
        Path data = ssh.root.resolve("data");
        // The calls below run one at a time, each answer read before the next call. readLink
        // answers "/" at first and "/data" after remove("data"), so the relative names that follow
        // ("link", "a.txt", "b.txt") are taken inside /data.
        service.getAttributes(0, connectionId, "/data", entries);
        assertEquals("ls [., .., a.txt, b.txt, c.txt, link, sub]", next());
        service.stat(0, connectionId, "/data/a.txt", stat);
        assertEquals("stat 5 false", next());
        service.readLink(0, connectionId, string);
        assertEquals("string /", next());
        service.remove(0, connectionId, "data", command);
        assertEquals("success", next());
        service.readLink(0, connectionId, string);
        assertEquals("string /data", next());
        service.getRealPath(0, connectionId, "link", string);
        assertEquals("string a.txt", next());

        // 0600 is octal, owner read and write only, which the check below shows as "rw-------".
        service.setPermissions(0, connectionId, 0600, "a.txt", command);
        assertEquals("success", next());
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(data.resolve("a.txt"))));
        // chmod and setGroup are given the numeric uid and gid of the root, which already own the
        // file.
        service.chmod(0, connectionId, uid, "a.txt", command);
        assertEquals("success", next());
        service.setGroup(0, connectionId, gid, "a.txt", command);
        assertEquals("success", next());
        // copy and uploadFile take a user name and a group name. "tester" and "testers" are in the
        // files written in setup; "nobody" is not.
        service.copy(0, connectionId, "tester", "b.txt", command);
        assertEquals("success", next());
        service.uploadFile(0, connectionId, "testers", "b.txt", command);
        assertEquals("success", next());
        service.copy(0, connectionId, "nobody", "b.txt", command);
        assertTrue(next().startsWith("failure No such name in /etc/passwd"));

        service.move(0, connectionId, "b.txt", "d.txt", command);
        assertEquals("success", next());
        assertTrue(Files.exists(data.resolve("d.txt")) && !Files.exists(data.resolve("b.txt")));
        // After rename with a single path, c.txt no longer exists on disk; after
        // makeDirectory("sub") the empty sub folder is gone.
        service.rename(0, connectionId, "c.txt", command);
        assertEquals("success", next());
        assertFalse(Files.exists(data.resolve("c.txt")));
        service.makeDirectory(0, connectionId, "sub", command);
        assertEquals("success", next());
        assertFalse(Files.exists(data.resolve("sub")));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // A missing path reaches stat's onError, not onFailure, and also sends a broadcast.
        service.stat(0, connectionId, "/missing", stat);
        assertTrue(next().startsWith("error "));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The broadcast is sent from another thread, so the list is polled up to 100 times 20 ms,
        // about 2 s, before the newest action is checked.
        for (int i = 0; i < 100 && broadcasts.isEmpty(); i++) {
            Thread.sleep(20);
            broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        }
        assertEquals("org.quateza.gallery.sftp.error_message", broadcasts.get(broadcasts.size() - 1).getAction());

        // A command the server refuses ends in the listener's failure call.
        service.remove(0, connectionId, "/missing", command);
        service.rename(0, connectionId, "/missing", command);
        service.makeDirectory(0, connectionId, "/missing", command);
        service.setPermissions(0, connectionId, 0600, "/missing", command);
        service.chmod(0, connectionId, uid, "/missing", command);
        service.setGroup(0, connectionId, gid, "/missing", command);
        // a.txt exists, but "nogroup" is not in the group file, so this call fails too.
        service.uploadFile(0, connectionId, "nogroup", "/data/a.txt", command);
        service.move(0, connectionId, "/missing", "/data/e.txt", command);
        // All eight calls are made before any answer is read; only the "failure " prefix is
        // checked, so the order of the eight answers does not matter.
        for (int i = 0; i < 8; i++) {
            assertTrue(next().startsWith("failure "));
        }

        // A random id matches no saved connection.
        service.readLink(0, UUID.randomUUID().toString(), string);
        assertEquals("failure Could not find", next());

        LicenseManager.getInstance().setPurchases(Collections.<String>emptySet());
        service.getAttributes(0, connectionId, "/data", entries);
        assertEquals("failure Access Denied", next());
    }

    @Test
    public void inactiveSessionReconnectsInTheSameDirectory() throws Exception {
        // remove("/data") makes readLink answer "/data", which is the directory the reconnect must
        // restore.
        service.remove(0, connectionId, "/data", command);
        assertEquals("success", next());
        final ConnectionHandle[] found = new ConnectionHandle[1];
        ConnectionManager.requestConnection(context, new ConnectionManager.ChainRequest() {
            public UUID getConnectionId() { return UUID.fromString(connectionId); }
            // found[0] is read right after requestConnection returns, so this callback must have
            // run by then, or the next statement throws NullPointerException.
            public void onConnectionFound(ConnectionHandle connection) { found[0] = connection; }
            public void onConnectionNotFound() { }
            public int getJobId() { return 0; }
            public void onAccessDenied() { }
        });
        // Stopping the transport chain drops the session; the readLink that follows must open a
        // new one and still answer "/data".
        found[0].getTransportChain().stop();

        service.readLink(0, connectionId, string);
        assertEquals("string /data", next());
    }

    private static void control(String action, String data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        new SftpPluginService.Receiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void getJobIsPausedResumedAndCancelledByBroadcast() throws Exception {
        Path local = Files.createTempDirectory("local");
        String[] to = {local.resolve("big.bin").toString()};
        // Starts a download of /big.bin into a temporary folder; the 20 s deadline below covers
        // every wait in this test.
        service.setAttributes(0, connectionId, new String[]{"/big.bin"}, to, new String[0], command);
        long deadline = System.currentTimeMillis() + 20000;
        while (SftpPluginService.jobs.isEmpty() || !Files.exists(local.resolve("big.bin"))) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        // The newest job's id is one less than the count of jobs.
        int job = SftpPluginService.jobs.size() - 1;

        control("org.quateza.gallery.action.SFTP_PAUSE", "sftp://" + job);
        Thread.sleep(300);
        // Two readings 300 ms apart must match, and both must stay under 8388608 bytes, for the
        // pause to count.
        long pausedAt = Files.size(local.resolve("big.bin"));
        Thread.sleep(300);
        assertEquals(pausedAt, Files.size(local.resolve("big.bin")));
        assertTrue(pausedAt < 8 * 1024 * 1024);
        // Missing data, a bad id and an unknown job are ignored.
        control("org.quateza.gallery.action.SFTP_RESUME", null);
        control("org.quateza.gallery.action.SFTP_RESUME", "sftp://x");
        // job + 1 does not exist yet, so this is the unknown job.
        control("org.quateza.gallery.action.SFTP_RESUME", "sftp://" + (job + 1));
        assertEquals(pausedAt, Files.size(local.resolve("big.bin")));

        control("org.quateza.gallery.action.SFTP_RESUME", "sftp://" + job);
        // getCurrentDirectory returns the job's transcript, one event per line; it is polled until
        // "Done" appears.
        while (!service.getCurrentDirectory(job).contains("Done")) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        assertEquals(8 * 1024 * 1024, Files.size(local.resolve("big.bin")));
        // The two events are checked as consecutive lines, in this order.
        assertTrue(service.getCurrentDirectory(job).contains("Paused\nResumed\n"));

        service.setAttributes(0, connectionId, new String[]{"/big.bin"}, new String[]{local.resolve("again.bin").toString()}, new String[0], command);
        // Waits for the second job to be registered, so that the cancel below has a target.
        while (SftpPluginService.jobs.size() == job + 1) {
            Thread.sleep(5);
        }
        // After a cancel the transcript says "Cancelled" and never "Done", and again.bin stays
        // shorter than the full file.
        control("org.quateza.gallery.action.SFTP_CANCEL", "sftp://" + (job + 1));
        Thread.sleep(300);
        assertTrue(service.getCurrentDirectory(job + 1).contains("Cancelled"));
        assertFalse(service.getCurrentDirectory(job + 1).contains("Done"));
        assertTrue(Files.size(local.resolve("again.bin")) < 8 * 1024 * 1024);

        // A relative path is fetched from the folder the plugin changed to.
        service.remove(0, connectionId, "data", command);
        assertEquals("success", next());
        service.setAttributes(0, connectionId, new String[]{"a.txt"}, new String[]{local.resolve("rel.txt").toString()}, new String[0], command);
        // Waits for a third job whose transcript holds "Done" or "Failed"; (?s) lets "." match the
        // newlines between its lines.
        while (SftpPluginService.jobs.size() < job + 3 || !service.getCurrentDirectory(job + 2).matches("(?s).*(Done|Failed).*")) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // The transcript is the assertion message, so a failed fetch shows what the job reported.
        assertTrue(service.getCurrentDirectory(job + 2), service.getCurrentDirectory(job + 2).endsWith("Done\n"));
        // data/a.txt holds its own name, so the fetched bytes are "a.txt".
        assertArrayEquals("a.txt".getBytes(), Files.readAllBytes(local.resolve("rel.txt")));
    }

    @Test(expected = RemoteException.class)
    public void transcriptOfAnUnknownJobFails() throws Exception {
        // -1 is no job's id, so the call throws RemoteException.
        service.getCurrentDirectory(-1);
    }

    @Test
    public void callsCrossBinderProxiesBothWays() throws Exception {
        // Each Proxy wraps a binder, so calls and callbacks are parceled in both directions; the
        // answers must match the ones the local interfaces gave.
        ISftpPluginService remote = new ISftpPluginService.Stub.Proxy(service.asBinder());
        IStringResultListener remoteListener = new IStringResultListener.StringResultListenerStub.StringResultListenerProxy(string.asBinder());
        ICommandSuccessListener remoteCommand = new ICommandSuccessListener.CommandSuccessListenerStub.CommandSuccessListenerProxy(command.asBinder());
        IStatResultListener remoteStat = new IStatResultListener.StatResultListenerStub.StatResultListenerProxy(stat.asBinder());
        IAttributesEntryListener remoteEntries = new IAttributesEntryListener.AttributesEntryListenerStub.AttributesEntryListenerProxy(entries.asBinder());

        remote.remove(0, connectionId, "/data", remoteCommand);
        assertEquals("success", next());
        remote.readLink(0, connectionId, remoteListener);
        assertEquals("string /data", next());
        remote.stat(0, connectionId, "a.txt", remoteStat);
        assertEquals("stat 5 false", next());
        // sub is empty, so only "." and ".." are listed.
        remote.getAttributes(0, connectionId, "sub", remoteEntries);
        assertEquals("ls [., ..]", next());
        remote.getRealPath(0, connectionId, "/missing", remoteListener);
        assertTrue(next().startsWith("error "));

        IPingListener.PingListenerStub ping = new IPingListener.PingListenerStub() {
            public void onPing() { results.add("ping"); }
        };
        // These proxies wrap the stubs themselves, so each call goes through parceling and lands
        // on the stub's method in the same thread.
        new IPingListener.PingListenerStub.PingListenerProxy(ping).onPing();
        ISessionFinishedListener.SessionFinishedListenerStub finished = new ISessionFinishedListener.SessionFinishedListenerStub() {
            public void onSessionFinished() { results.add("finished"); }
        };
        new ISessionFinishedListener.SessionFinishedListenerStub.SessionFinishedListenerProxy(finished).onSessionFinished();
        ISessionExecuteListener.SessionExecuteListenerStub execute = new ISessionExecuteListener.SessionExecuteListenerStub() {
            public void onExecuteStatus(int status) { results.add("status " + status); }
            public void onExecuteProgress(int progress, String warning) { results.add("progress " + progress + " " + warning); }
            public void onExecuteError(String error) { results.add("error " + error); }
        };
        ISessionExecuteListener remoteExecute = new ISessionExecuteListener.SessionExecuteListenerStub.SessionExecuteListenerProxy(execute);
        remoteExecute.onExecuteStatus(2);
        remoteExecute.onExecuteProgress(50, "slow");
        remoteExecute.onExecuteError("lost");
        // The five next() calls run left to right, so the list compares the callbacks in the order
        // they were made.
        assertEquals(Arrays.asList("ping", "finished", "status 2", "progress 50 slow", "error lost"),
                Arrays.asList(next(), next(), next(), next(), next()));
    }
}
