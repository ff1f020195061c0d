/*
 * Changes the group of a remote path, given by group name rather than id, once an active shell is
 * available, and reports to a remote ICommandSuccessListener. ConnectionChainRequest, created by
 * SftpBinder.runOnShell, calls onShellReady with a live session or onShellError with a message. A
 * failed chgrp goes to the listener and is also broadcast as an error_message intent.
 */
package org.quateza.gallery.services;

import android.content.Intent;
import android.os.RemoteException;

import com.sonelli.SftpException;
import com.sonelli.SftpSession;
import com.sonelli.libssh.adapter.SSHSftp;

import org.quateza.gallery.models.PluginLog;
import org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener;

class ChgrpUserShellListener implements SftpPluginService.OnActiveSftpShellListener {
    private final SftpBinder binder;
    private final String group;
    private final String path;
    private final ICommandSuccessListener listener;

    public ChgrpUserShellListener(SftpBinder binder, String group, String path,
                                  ICommandSuccessListener listener) {

        this.binder = binder;
        this.group = group;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onShellReady(SftpSession connection, SSHSftp shell) {
        PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Got an active shell");
        try {
            try {
                // The group name is sent as given, and resolving it is left to chgrpByName. An
                // unknown name or a refused change arrives as an SftpException.
                shell.chgrpByName(group, path);
                PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Successful chgrp");
                listener.onSuccess();
            } catch (SftpException e) {
                e.printStackTrace();
                PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed chgrp");
                listener.onFailure(e.getMessage());
                Intent intent = new Intent("org.quateza.gallery.sftp.error_message")
                        .putExtra("message", e.getMessage());
                binder.service.sendBroadcast(intent);
            }
        } catch (RemoteException e) {
            PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed to relay failure");
            e.printStackTrace();
            Intent intent = new Intent("org.quateza.gallery.sftp.error_message")
                    .putExtra("message", e.getMessage());
            binder.service.sendBroadcast(intent);
        }
    }

    @Override
    public void onShellError(String error) {
        PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed to get an active shell");
        try {
            listener.onFailure(error);
        } catch (RemoteException e) {
            PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed to relay failure");
            e.printStackTrace();
        }
    }
}
