/*
 * Connects one SftpSession on a new thread and reports the outcome to the listeners registered at
 * the moment start is called. addListener, reset, start and stop all share the instance lock.
 * start takes a snapshot of the listener list, so listeners added or cleared afterwards do not
 * change who is told. A failed connect disconnects the session before each listener in the
 * snapshot gets onCancelled. A successful one gives each of them onComplete with status 0 and this
 * chain's connection id.
 */
package org.quateza.gallery.connections;

import com.sonelli.Logger;
import com.sonelli.SftpSession;

import org.quateza.gallery.connections.listeners.BasicTransportChainListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Brings a connection's session up on a background thread and tells its listeners how that
 * ended: onComplete once connected, onCancelled when the connect failed or was stopped.
 */
public class TransportChain {
    private static final String TAG = "TransportChain";

    private final UUID connectionId;
    private final SftpSession session;
    private final List<BasicTransportChainListener> listeners = new ArrayList<>();
    /**
     * This holds the most recent connect thread. Each start replaces it, so stop interrupts only
     * the last one started.
     */
    private Thread thread;

    public TransportChain(UUID connectionId, SftpSession session) {
        this.connectionId = connectionId;
        this.session = session;
    }

    public synchronized void addListener(BasicTransportChainListener listener) {
        listeners.add(listener);
    }

    public synchronized void reset() {
        listeners.clear();
    }

    public synchronized void start() {
        // The snapshot is taken under the lock because the thread iterates it without locking,
        // while addListener and reset may still change the live list.
        final List<BasicTransportChainListener> told = new ArrayList<>(listeners);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    session.connect();
                } catch (Exception e) {
                    Logger.error(TAG, "Connect failed: " + e.getMessage());
                    // The session is disconnected before any listener hears of the failure, so
                    // onCancelled always sees a closed session.
                    session.disconnect();
                    for (BasicTransportChainListener listener : told) {
                        listener.onCancelled();
                    }
                    return;
                }
                for (BasicTransportChainListener listener : told) {
                    listener.onComplete(0, connectionId);
                }
            }
        });
        thread.start();
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
        }
        // This runs even when start was never called, and whether or not a thread exists.
        session.disconnect();
    }
}
