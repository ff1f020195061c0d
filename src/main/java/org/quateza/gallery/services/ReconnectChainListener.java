/*
 * Finishes the reconnect that ConnectionChainRequest starts on an inactive SFTP session. On
 * completion it reapplies the saved local and remote directories to the session and passes the
 * shell to the request's listener. On cancellation it reports an error to that listener instead.
 */
package org.quateza.gallery.services;

import com.sonelli.ConnectionHandle;
import com.sonelli.SftpSession;

import java.util.UUID;

import org.quateza.gallery.connections.listeners.BasicTransportChainListener;

class ReconnectChainListener implements BasicTransportChainListener {
    private final ConnectionChainRequest request;
    private final ConnectionHandle connection;
    private final String lpwd;
    private final String pwd;

    public ReconnectChainListener(ConnectionChainRequest request, ConnectionHandle connection, String lpwd, String pwd) {
        this.request = request;
        this.connection = connection;
        this.lpwd = lpwd;
        this.pwd = pwd;
    }

    @Override
    public void onCancelled() {
        request.listener.onShellError("Failed to reconnect: Cancelled");
    }

    @Override
    public void onComplete(int status, UUID connectionId) {
        // Redo pwd
        SftpSession sftpSession = (SftpSession) connection.getSession();
        // A null value means no directory was recorded before the reconnect. In that case the
        // session's own value is left as it is.
        if (lpwd != null) {
            sftpSession.setLocalDirectory(lpwd);
        }
        if (pwd != null) {
            sftpSession.setRemoteDirectory(pwd);
        }
        request.listener.onShellReady(sftpSession, sftpSession.getSftp());
    }
}
