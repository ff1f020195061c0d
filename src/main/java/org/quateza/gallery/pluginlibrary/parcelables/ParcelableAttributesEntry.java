/*
 * Copies a file's attribute record into final fields and flattens them into a Parcel, and CREATOR
 * rebuilds an equal object on the other side. The Parcel carries no field names, so the order of
 * writes in writeToParcel must match the order of reads in createFromParcel exactly. Adding,
 * removing or reordering a field in one place without the other shifts every later value.
 */
package org.quateza.gallery.pluginlibrary.parcelables;

import android.os.Parcel;
import android.os.Parcelable;

import com.sonelli.AttributesRecord;

/**
 * A file's attributes as they cross to a plugin.
 */
public class ParcelableAttributesEntry implements Parcelable {
    public final String name;
    public final long size;
    public final int permissions;
    public final int uid;
    public final int gid;
    public final int mtime;
    public final boolean directory;

    public ParcelableAttributesEntry(AttributesRecord record) {
        // The record's fields are read directly, so a null record throws NullPointerException
        // here.
        this(record.name, record.size, record.permissions, record.uid, record.gid, record.mtime,
                record.directory);
    }

    private ParcelableAttributesEntry(String name, long size, int permissions, int uid, int gid,
                                      int mtime, boolean directory) {
        this.name = name;
        this.size = size;
        this.permissions = permissions;
        this.uid = uid;
        this.gid = gid;
        this.mtime = mtime;
        this.directory = directory;
    }

    public static final Creator<ParcelableAttributesEntry> CREATOR = new Creator<ParcelableAttributesEntry>() {
        @Override
        public ParcelableAttributesEntry createFromParcel(Parcel in) {
            // Java evaluates these arguments left to right, so the reads run in the same order as
            // writeToParcel. Any nonzero int is read back as directory true.
            return new ParcelableAttributesEntry(in.readString(), in.readLong(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0);
        }

        @Override
        public ParcelableAttributesEntry[] newArray(int size) {
            return new ParcelableAttributesEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeLong(size);
        out.writeInt(permissions);
        out.writeInt(uid);
        out.writeInt(gid);
        out.writeInt(mtime);
        // Written as 1 or 0 because the boolean is carried as an int, matching the nonzero test in
        // createFromParcel.
        out.writeInt(directory ? 1 : 0);
    }
}
