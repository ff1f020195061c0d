/*
 * Lists a remote directory once an active shell is available and returns the entries to a remote
 * IAttributesEntryListener. SftpBinder creates it and routes it through runOnShell, and
 * ConnectionChainRequest or ReconnectChainListener calls onShellReady with a live session or
 * onShellError with a message. A successful listing is converted into parcelable entries. A failed
 * ls goes to the listener's onError and is also broadcast as an error_message intent.
 */
package org.quateza.gallery.services;

import android.content.Intent;
import android.os.RemoteException;

import com.sonelli.AttributesRecord;
import com.sonelli.SftpException;
import com.sonelli.SftpSession;
import com.sonelli.libssh.adapter.SSHSftp;

import java.util.Vector;

import org.quateza.gallery.models.PluginLog;
import org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener;
import org.quateza.gallery.pluginlibrary.parcelables.ParcelableAttributesEntry;

class LsShellListener implements SftpPluginService.OnActiveSftpShellListener {
    private final IAttributesEntryListener listener;
    private final SftpBinder binder;
    private final String path;

    public LsShellListener(SftpBinder binder, String path, IAttributesEntryListener listener) {
        this.binder = binder;
        this.path = path;
        this.listener = listener;
    }

    @Override
    public void onShellReady(SftpSession connection, SSHSftp shell) {
        PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Got an active shell");
        try {
            try {
                Vector<AttributesRecord> records = shell.ls(path);
                PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Successful ls");
                // Each AttributesRecord is wrapped in a ParcelableAttributesEntry so it can be
                // sent across the binder. The array keeps the record order, and an empty listing
                // yields a zero-length array that is still delivered.
                ParcelableAttributesEntry[] entries = new ParcelableAttributesEntry[records.size()];
                for (int i = 0; i < records.size(); i++) {
                    entries[i] = new ParcelableAttributesEntry(records.get(i));
                }
                listener.onEntriesReady(entries);
            } catch (SftpException e) {
                e.printStackTrace();
                PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed ls");
                // A failed ls is reported through onError, while a missing shell is reported
                // through onFailure in onShellError. The listener therefore sees these two cases
                // on different callbacks.
                listener.onError(e.getMessage());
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
