/*
 * Gives plugin requests a ConnectionHandle for a saved connection id, and keeps one handle per id
 * in a process-wide map. A request is first checked against the plugins licence. Then the map is
 * consulted; on a miss, the saved connection is looked up and wrapped in a new SftpSession and
 * TransportChain without connecting. Exactly one of the request's callbacks runs, on the calling
 * thread.
 */
package org.quateza.gallery.connections;

import android.content.Context;

import com.sonelli.ConnectionHandle;
import com.sonelli.LicenseManager;
import com.sonelli.SftpSession;

import org.quateza.gallery.models.Connection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands plugins the connection they ask for: an open one, or a saved one that is not connected
 * yet. Plugins need the plugins licence.
 */
public class ConnectionManager {

    public interface ChainRequest {
        UUID getConnectionId();

        void onConnectionFound(ConnectionHandle connection);

        void onConnectionNotFound();

        int getJobId();

        void onAccessDenied();
    }

    /**
     * Access is guarded by synchronizing on the map itself. Nothing here removes entries, so once
     * a handle is made it is reused by every later request for that id.
     */
    private static final Map<UUID, ConnectionHandle> handles = new HashMap<>();

    public static void requestConnection(Context context, ChainRequest request) {
        if (!LicenseManager.getInstance().isPluginsAvailable()) {
            request.onAccessDenied();
            return;
        }
        UUID id = request.getConnectionId();
        ConnectionHandle handle;
        synchronized (handles) {
            handle = handles.get(id);
            if (handle == null) {
                // An id with no saved connection is not cached, so a connection saved later is
                // found on the next request.
                Connection saved = Connection.get(context, id);
                if (saved != null) {
                    SftpSession session = new SftpSession(saved.getUri());
                    handle = new ConnectionHandle(session, new TransportChain(id, session));
                    handles.put(id, handle);
                }
            }
        }
        // The callbacks run after the lock is released, so a slow callback does not hold up
        // requests from other threads.
        if (handle == null) {
            request.onConnectionNotFound();
        } else {
            request.onConnectionFound(handle);
        }
    }
}
