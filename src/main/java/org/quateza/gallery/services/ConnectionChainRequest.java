/*
 * Bridges ConnectionManager's connection lookup to an OnActiveSftpShellListener.
 * SftpBinder.runOnShell hands it to ConnectionManager.requestConnection along with the job id and
 * connection id it carries. The callbacks below turn each lookup outcome into either onShellReady
 * or onShellError on the listener. An active SFTP session is handed over at once, while an
 * inactive one is reconnected by restarting its transport chain, and ReconnectChainListener
 * delivers the shell when that completes.
 */
package org.quateza.gallery.services;

import com.sonelli.ConnectionHandle;
import com.sonelli.SftpSession;

import java.util.UUID;

import org.quateza.gallery.connections.ConnectionManager;
import org.quateza.gallery.models.PluginLog;

class ConnectionChainRequest implements ConnectionManager.ChainRequest {
    private final SftpBinder binder;
    private final int jobId;
    private final String connectionId;
    private final String logTag;
    /**
     * This field is package-visible so ReconnectChainListener can reach the same listener after a
     * reconnect.
     */
    final SftpPluginService.OnActiveSftpShellListener listener;

    public ConnectionChainRequest(SftpBinder binder, int jobId, String connectionId, String logTag, SftpPluginService.OnActiveSftpShellListener listener) {
        this.binder = binder;
        this.jobId = jobId;
        this.connectionId = connectionId;
        this.logTag = logTag;
        this.listener = listener;
    }

    @Override
    public UUID getConnectionId() {
        // UUID.fromString throws IllegalArgumentException when connectionId is not in UUID form,
        // so the string must be a well-formed UUID.
        return UUID.fromString(connectionId);
    }

    @Override
    public void onConnectionFound(ConnectionHandle connection) {
        // Non-SFTP sessions are rejected here, before the cast below, which would otherwise throw
        // ClassCastException.
        if(!(connection.getSession() instanceof SftpSession)){
            PluginLog.log(binder.service.getApplicationContext(), logTag, "Not an SFTP connection.");
            listener.onShellError("Not an SFTP connection.");
            return;
        }
        PluginLog.log(binder.service.getApplicationContext(), logTag, "Found connection");
        SftpSession sftpSession = (SftpSession) connection.getSession();
        if (!sftpSession.isActive()) {
            PluginLog.log(binder.service.getApplicationContext(), logTag, "Attempting reconnect");
            // Both working directories are read before the chain is stopped and reset, so they can
            // be reapplied to the session once it reconnects.
            String pwd = sftpSession.getRemoteDirectory();
            String lpwd = sftpSession.getLocalDirectory();
            // The order is: stop and reset the chain, attach ReconnectChainListener, then start
            // it. In this branch the shell reaches the listener only through
            // ReconnectChainListener, not from this method.
            connection.getTransportChain().stop();
            connection.getTransportChain().reset();
            connection.getTransportChain().addListener(new ReconnectChainListener(this, connection, lpwd, pwd));
            connection.getTransportChain().start();
        } else {
            PluginLog.log(binder.service.getApplicationContext(), logTag, "Returning (already active) connection");
            listener.onShellReady(sftpSession, sftpSession.getSftp());
        }
    }

    @Override
    public void onConnectionNotFound() {
        PluginLog.log(binder.service.getApplicationContext(), logTag, "Could not find connection");
        listener.onShellError("Could not find");

    }

    @Override
    public int getJobId() {
        return jobId;
    }

    @Override
    public void onAccessDenied() {
        PluginLog.log(binder.service.getApplicationContext(), logTag, "Access denied");
        listener.onShellError("Access Denied");

    }
}
