/*
 * Implements the ISftpPluginService binder interface that SftpPluginService returns from onBind.
 * Each request method logs, wraps its arguments in a listener for one SFTP operation, and hands it
 * to runOnShell, which asks ConnectionManager for the connection. Results reach the caller's
 * listener later, so these methods return before the operation has run. getCurrentDirectory reads
 * state directly instead, looking up a job in the shared SftpPluginService.jobs list. The shell
 * listeners reach the service and the log tag through this object.
 */
package org.quateza.gallery.services;

import android.os.RemoteException;

import org.quateza.gallery.connections.ConnectionManager;
import org.quateza.gallery.controllers.SftpControllerInterface;
import org.quateza.gallery.models.PluginLog;
import org.quateza.gallery.pluginlibrary.ISftpPluginService;
import org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener;
import org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener;
import org.quateza.gallery.pluginlibrary.listeners.IStatResultListener;
import org.quateza.gallery.pluginlibrary.listeners.IStringResultListener;

/**
 * Remote service to manage sftp connections
 */
class SftpBinder extends ISftpPluginService.Stub {
    /**
     * This field is package-visible so the shell listeners can get the application context and
     * send error broadcasts through the service.
     */
    final SftpPluginService service;
    private final String logTag;

    SftpBinder(SftpPluginService service) {
        this.service = service;
        // The tag is created once per binder, so every shell listener created by this binder logs
        // under the same tag.
        logTag = PluginLog.createLogTag(service.getApplicationContext());
    }

    /**
     * This static accessor lets the shell listeners read the private logTag.
     */
    public static String getLogTag(SftpBinder binder) {
        return binder.logTag;
    }

    @Override
    public void getAttributes(int jobId, String connectionId, String directory,
                              IAttributesEntryListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a ls request");
        // The listing reaches the caller later through the listener's onEntriesReady, not as a
        // return value.
        runOnShell(logTag, jobId, connectionId, new LsShellListener(this, directory, listener));
    }


    @Override
    public String getCurrentDirectory(int jobId) throws RemoteException {
        // The bounds check avoids ArrayIndexOutOfBoundsException. For example, with 2 jobs, ids 0
        // and 1 are looked up, while -1 or 2 give null and a RemoteException. A null element
        // stored at a valid index also takes the error branch.
        SftpControllerInterface controller = jobId >= 0 && jobId < SftpPluginService.jobs.size()
                ? SftpPluginService.jobs.get(jobId) : null;
        if (controller == null) {
            String error = "Failed to fetch job for transcript";
            PluginLog.log(service.getApplicationContext(), logTag, error);
            throw new RemoteException(error);
        }
        // Returns the job controller's transcript string.
        return controller.getTranscript();
    }

    @Override
    public void setAttributes(int jobId, String connectionId, String[] fromPaths,
                              String[] toPaths, String[] options, ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a get request");
        // Starts a transfer: GetShellListener builds, registers and resumes an SftpGetController
        // for these paths and options.
        GetShellListener shellListener = new GetShellListener(this, fromPaths, toPaths, options,
                listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void setGroup(int jobId, String connectionId, int groupId, String path,
                         ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a chgrp request");

        // Changes the group of path to the numeric groupId.
        ChgrpIdShellListener shellListener = new ChgrpIdShellListener(this, groupId, path,
                listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void chmod(int jobId, String connectionId, int ownerId, String path,
                      ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a chown request");

        // Changes the owner of path to the numeric id passed as ownerId.
        ChownIdShellListener shellListener = new ChownIdShellListener(this, ownerId, path,
                listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void uploadFile(int jobId, String connectionId, String group, String path,
                           ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a chgrp request");

        // Changes the group of path by group name.
        ChgrpUserShellListener shellListener = new ChgrpUserShellListener(this, group, path,
                listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void copy(int jobId, String connectionId, String user, String path,
                     ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a chown request");

        // Changes the owner of path by user name.
        ChownUserShellListener shellListener = new ChownUserShellListener(this, user, path, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }


    @Override
    public void move(int jobId, String connectionId, String from, String to,
                     ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a mv request");

        // Renames the path from to the path to on the remote side.
        MvShellListener shellListener = new MvShellListener(this, from, to, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void remove(int jobId, String connectionId, String newDirectory,
                       ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a cd request");

        // Changes the remote working directory to newDirectory. On success the directory is also
        // recorded on the session.
        CdShellListener shellListener = new CdShellListener(this, newDirectory, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void rename(int jobId, String connectionId, String target,
                       ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a rm request");

        // Deletes the remote file at target.
        RmShellListener shellListener = new RmShellListener(this, target, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void stat(int jobId, String connectionId, String filePath,
                     IStatResultListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a stat request");

        // Fetches the attributes of filePath, which are returned through onStatResult.
        StatShellListener shellListener = new StatShellListener(this, filePath, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void setPermissions(int jobId, String connectionId, int permissions, String target,
                               ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a chmod request");

        // Sets the permission bits on target.
        ChmodShellListener shellListener = new ChmodShellListener(this, permissions, target,
                listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void readLink(int jobId, String connectionId, IStringResultListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a pwd request");

        // Fetches the remote working directory. No path argument is involved.
        PwdShellListener shellListener = new PwdShellListener(this, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void getRealPath(int jobId, String connectionId, String pathname,
                            IStringResultListener listener) throws RemoteException {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a readlink request");

        // Resolves the symbolic link at pathname, and the result is returned through
        // onStringResult.
        ReadlinkShellListener shellListener = new ReadlinkShellListener(this, pathname, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    @Override
    public void makeDirectory(int jobId, String connectionId, String directory,
                              ICommandSuccessListener listener) {
        PluginLog.log(service.getApplicationContext(), logTag, "Received a rmdir request");

        // Removes the remote directory named by directory.
        RmdirShellListener shellListener = new RmdirShellListener(this, directory, listener);
        runOnShell(logTag, jobId, connectionId, shellListener);
    }

    /**
     * This is the shared entry point for every shell request. The jobId and connectionId travel
     * inside a ConnectionChainRequest, and the listener is called back once ConnectionManager
     * resolves the connection. The tag passed here is used for the chain request's logging, while
     * the shell listeners log with the binder's own tag.
     */
    public final void runOnShell(String tag, int jobId, String connectionId,
                              SftpPluginService.OnActiveSftpShellListener listener) {
        PluginLog.log(service.getApplicationContext(), tag, "Searching for connection");
        ConnectionManager.ChainRequest chainRequest = new ConnectionChainRequest(this, jobId,
                connectionId, tag, listener);
        ConnectionManager.requestConnection(service.getApplicationContext(), chainRequest);
    }

}
