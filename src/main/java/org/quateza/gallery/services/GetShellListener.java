/*
 * Starts a transfer job once an active shell is available. It builds an SftpGetController from the
 * remote paths, local paths and options, registers it in the shared SftpPluginService.jobs list,
 * and resumes it. The index the controller gets in that list becomes its job id, which
 * SftpPluginService.Receiver and SftpBinder.getCurrentDirectory later use to find it. On success
 * nothing is sent to the listener here; only a failure to build the controller is reported, both
 * to the listener and as an error_message broadcast.
 */
package org.quateza.gallery.services;

import android.content.Intent;
import android.os.RemoteException;

import com.sonelli.Logger;
import com.sonelli.SftpGetController;
import com.sonelli.SftpSession;
import com.sonelli.libssh.adapter.SSHSftp;

import java.util.Vector;

import org.quateza.gallery.controllers.SftpControllerInterface;
import org.quateza.gallery.models.PluginLog;
import org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener;

class GetShellListener implements SftpPluginService.OnActiveSftpShellListener {
    private final SftpBinder binder;
    private final String[] remotePaths;
    private final String[] localPaths;
    private final String[] options;
    private final ICommandSuccessListener listener;

    public GetShellListener(SftpBinder binder, String[] remotePaths, String[] localPaths,
                            String[] options, ICommandSuccessListener listener) {
        this.binder = binder;
        this.remotePaths = remotePaths;
        this.localPaths = localPaths;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onShellReady(SftpSession connection, SSHSftp shell) {
        PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Got an active shell");
        try {
            SftpGetController controller = new SftpGetController(connection, remotePaths,
                    localPaths, options);
            Vector<SftpControllerInterface> jobs = SftpPluginService.jobs;
            // Reading the size, adding at that index and calling setJobId all hold the Vector's
            // own monitor, so two concurrent gets cannot take the same index. For example, with 3
            // jobs already present, the new controller goes to index 3 and gets job id 3.
            synchronized (jobs) {
                int size = jobs.size();
                jobs.add(size, controller);
                controller.setJobId(size);
                Logger.debug("SftpPluginService", "Added new gets controller with job id: " + size);
            }
            // The controller is registered before resume is called, so it can already be looked up
            // by id when it starts running.
            controller.resume();
        } catch (SftpGetController.GetControllerException e) {
            e.printStackTrace();
            try {
                listener.onFailure(e.getMessage());
            } catch (RemoteException re) {
                PluginLog.log(binder.service.getApplicationContext(), SftpBinder.getLogTag(binder), "Failed to relay failure");
            }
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
