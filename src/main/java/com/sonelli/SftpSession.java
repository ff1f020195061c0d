package com.sonelli;

import android.net.Uri;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.sonelli.libssh.adapter.SSHSftp;

import org.quateza.gallery.models.Connection;

/**
 * An SFTP session to an ssh:// address, with the remote and local directories its user works in.
 */
public class SftpSession {
    private static final String TAG = "SftpSession";

    private final Uri uri;
    private Session session;
    private ChannelSftp channel;
    private SSHSftp sftp;
    private String remoteDirectory;
    private String localDirectory;

    public SftpSession(Uri uri) {
        this.uri = uri;
    }

    public synchronized void connect() throws JSchException {
        session = Connection.openSession(uri);
        channel = openChannel();
        sftp = new SSHSftp(channel);
    }

    public synchronized void disconnect() {
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * A further SFTP channel on this session, for work that runs beside the shell's commands.
     */
    public ChannelSftp openChannel() throws JSchException {
        ChannelSftp sftpChannel = (ChannelSftp) session.openChannel("sftp");
        sftpChannel.connect();
        return sftpChannel;
    }

    public synchronized boolean isActive() {
        return session != null && session.isConnected() && channel.isConnected();
    }

    public SSHSftp getSftp() {
        return sftp;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * On an active session an absolute path also moves the channel there (as after a reconnect);
     * the directory kept is the channel's own, so a relative path that was just changed to is
     * kept as the absolute one.
     */
    public void setRemoteDirectory(String path) {
        remoteDirectory = path;
        if (!isActive()) {
            return;
        }
        try {
            if (path.startsWith("/")) {
                channel.cd(path);
            }
            remoteDirectory = channel.pwd();
        } catch (com.jcraft.jsch.SftpException e) {
            Logger.warn(TAG, "Could not change to " + path + ": " + e.getMessage());
        }
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(String path) {
        localDirectory = path;
    }
}
