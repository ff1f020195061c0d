/*
 * Holds one remote file's name, size, mode bits, numeric owner and group, modification time and
 * directory flag, as SSHSftp copies them from JSch's attributes.
 */
package com.sonelli;

/**
 * What the server says of one file.
 */
public class AttributesRecord {
    /**
     * From a listing this is the bare entry name; from stat it is the path as passed.
     */
    public final String name;
    public final long size;
    public final int permissions;
    public final int uid;
    public final int gid;
    public final int mtime;
    public final boolean directory;

    public AttributesRecord(String name, long size, int permissions, int uid, int gid, int mtime,
                            boolean directory) {
        this.name = name;
        this.size = size;
        this.permissions = permissions;
        this.uid = uid;
        this.gid = gid;
        this.mtime = mtime;
        this.directory = directory;
    }
}
