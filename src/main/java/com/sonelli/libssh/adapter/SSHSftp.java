/*
 * Wraps one JSch SFTP channel with a method for each remote command. Each channel call runs
 * through call, which turns JSch's SftpException and IOException into the app's SftpException
 * carrying only the message. Listings and stats come back as AttributesRecord values built by
 * record. To change owner or group by name, the server's passwd or group file is first read over
 * the same channel to find the numeric id, and the change is then made by id.
 */
package com.sonelli.libssh.adapter;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.sonelli.AttributesRecord;
import com.sonelli.SftpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The SFTP commands of one session, over JSch's SFTP channel. Every failure is an
 * {@link SftpException} with the server's message.
 */
public class SSHSftp {

    /**
     * Lets lambdas throw the checked exceptions so call can translate them in one place.
     */
    private interface Command<T> {
        T run() throws com.jcraft.jsch.SftpException, IOException;
    }

    private final ChannelSftp channel;

    public SSHSftp(ChannelSftp channel) {
        this.channel = channel;
    }

    /**
     * Only the message is kept; the original exception is not attached as a cause.
     */
    private static <T> T call(Command<T> command) throws SftpException {
        try {
            return command.run();
        } catch (com.jcraft.jsch.SftpException | IOException e) {
            throw new SftpException(e.getMessage());
        }
    }

    private static AttributesRecord record(String name, SftpATTRS attrs) {
        return new AttributesRecord(name, attrs.getSize(), attrs.getPermissions(), attrs.getUId(),
                attrs.getGId(), attrs.getMTime(), attrs.isDir());
    }

    public Vector<AttributesRecord> ls(String path) throws SftpException {
        return call(() -> {
            Vector<AttributesRecord> records = new Vector<>();
            // One record per entry the server lists, in the order it lists them.
            for (ChannelSftp.LsEntry entry : channel.ls(path)) {
                records.add(record(entry.getFilename(), entry.getAttrs()));
            }
            return records;
        });
    }

    public String pwd() throws SftpException {
        return call(channel::pwd);
    }

    public AttributesRecord stat(String path) throws SftpException {
        // The record is named by the path as passed, not by its last segment.
        return call(() -> record(path, channel.stat(path)));
    }

    public void cd(String path) throws SftpException {
        call(() -> {
            channel.cd(path);
            return null;
        });
    }

    public void chmod(int mode, String path) throws SftpException {
        call(() -> {
            // mode holds the numeric permission bits, for example 0644 written as an octal
            // literal.
            channel.chmod(mode, path);
            return null;
        });
    }

    public void chownById(int uid, String path) throws SftpException {
        call(() -> {
            channel.chown(uid, path);
            return null;
        });
    }

    public void chgrpById(int gid, String path) throws SftpException {
        call(() -> {
            channel.chgrp(gid, path);
            return null;
        });
    }

    /**
     * The owner is looked up by name in the server's /etc/passwd.
     */
    public void chownByName(String user, String path) throws SftpException {
        chownById(lookUp("/etc/passwd", user), path);
    }

    /**
     * The group is looked up by name in the server's /etc/group.
     */
    public void chgrpByName(String group, String path) throws SftpException {
        chgrpById(lookUp("/etc/group", group), path);
    }

    public void rename(String from, String to) throws SftpException {
        call(() -> {
            channel.rename(from, to);
            return null;
        });
    }

    public void rm(String path) throws SftpException {
        call(() -> {
            channel.rm(path);
            return null;
        });
    }

    public void rmdir(String path) throws SftpException {
        call(() -> {
            channel.rmdir(path);
            return null;
        });
    }

    public String readlink(String path) throws SftpException {
        return call(() -> channel.readlink(path));
    }

    /**
     * The numeric id (third field) of the line of a passwd or group file that starts with name.
     */
    private int lookUp(String file, String name) throws SftpException {
        // Reads the file line by line, and the first line whose first field equals name wins. For
        // "staff:x:50:" split gives staff, x and 50 (the trailing empty field is dropped), so the
        // id is 50. Lines with fewer than three fields are skipped. A non-numeric third field
        // makes Integer.valueOf throw NumberFormatException, which call does not translate.
        Integer id = call(() -> {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(channel.get(file), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] fields = line.split(":");
                    if (fields.length > 2 && fields[0].equals(name)) {
                        return Integer.valueOf(fields[2]);
                    }
                }
                return null;
            }
        });
        // Null means no line matched, and it becomes the same exception type as a failed read.
        if (id == null) {
            throw new SftpException("No such name in " + file + ": " + name);
        }
        return id;
    }
}
