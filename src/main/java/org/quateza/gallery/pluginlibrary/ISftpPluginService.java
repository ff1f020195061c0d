/*
 * Defines the binder contract between plugins and the SFTP service and carries its calls across
 * processes. On the service side, Stub checks the interface token, reads each call's arguments
 * from the Parcel in a fixed order and dispatches to the abstract methods. On the client side,
 * each Proxy method writes the token and the same arguments in the same order and makes a blocking
 * transact with the method's code. It then reads back the exception status and, for
 * getCurrentDirectory, a string. Listeners travel as binders and are turned back into listener
 * interfaces on the receiving side.
 */
package org.quateza.gallery.pluginlibrary;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener;
import org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener;
import org.quateza.gallery.pluginlibrary.listeners.IStatResultListener;
import org.quateza.gallery.pluginlibrary.listeners.IStringResultListener;

/**
 * The SFTP service that plugins bind to. Each call names the plugin's job and the saved
 * connection to run on, and reports back through the listener it passes. Transaction codes are
 * the methods' places in this interface, from 1.
 */
public interface ISftpPluginService extends IInterface {
    void getAttributes(int jobId, String connectionId, String directory, IAttributesEntryListener listener) throws RemoteException;
    /**
     * This is the only method that returns a value through the reply; every other method returns
     * void and reports through the listener it passes.
     */
    String getCurrentDirectory(int jobId) throws RemoteException;
    void setAttributes(int jobId, String connectionId, String[] fromPaths, String[] toPaths, String[] options, ICommandSuccessListener listener) throws RemoteException;
    void setGroup(int jobId, String connectionId, int groupId, String path, ICommandSuccessListener listener) throws RemoteException;
    void chmod(int jobId, String connectionId, int ownerId, String path, ICommandSuccessListener listener) throws RemoteException;
    void uploadFile(int jobId, String connectionId, String group, String path, ICommandSuccessListener listener) throws RemoteException;
    void copy(int jobId, String connectionId, String user, String path, ICommandSuccessListener listener) throws RemoteException;
    void move(int jobId, String connectionId, String from, String to, ICommandSuccessListener listener) throws RemoteException;
    void remove(int jobId, String connectionId, String newDirectory, ICommandSuccessListener listener) throws RemoteException;
    void rename(int jobId, String connectionId, String target, ICommandSuccessListener listener) throws RemoteException;
    void stat(int jobId, String connectionId, String filePath, IStatResultListener listener) throws RemoteException;
    void setPermissions(int jobId, String connectionId, int permissions, String target, ICommandSuccessListener listener) throws RemoteException;
    void readLink(int jobId, String connectionId, IStringResultListener listener) throws RemoteException;
    void getRealPath(int jobId, String connectionId, String pathname, IStringResultListener listener) throws RemoteException;
    void makeDirectory(int jobId, String connectionId, String directory, ICommandSuccessListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ISftpPluginService {
        /**
         * Every proxy call writes this same text as a literal token, and enforceInterface compares
         * the two. Changing one without the other makes the service reject every call.
         */
        private static final String DESCRIPTOR = "org.quateza.gallery.pluginlibrary.ISftpPluginService";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface in the same process find this object
            // through queryLocalInterface and call it directly, with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local implementation is returned unwrapped, and a remote
         * binder gets a proxy.
         */
        public static ISftpPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISftpPluginService) {
                return (ISftpPluginService) iin;
            }
            return new ISftpPluginService.Stub.Proxy(obj);
        }

        public static ISftpPluginService getDefaultImpl() {
            // This stays null until something assigns Proxy.defaultImpl, and while it is null no
            // proxy ever falls back.
            return ISftpPluginService.Stub.Proxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder handed to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 15 go to Binder's own handling before any token check, so only
            // this interface's own codes need the token.
            if (code < 1 || code > 15) {
                return super.onTransact(code, data, reply, flags);
            }
            // A caller whose token differs from DESCRIPTOR gets a SecurityException here, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    // Arguments are read in exactly the order the proxy wrote them: job id,
                    // connection id, directory, listener binder. A different order on either side
                    // would misread every later field.
                    getAttributes(data.readInt(), data.readString(), data.readString(), IAttributesEntryListener.AttributesEntryListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 2:
                    // This is the only case that writes its own reply and returns. The result
                    // string follows the no-exception marker, which matches the proxy's
                    // readException followed by readString.
                    String result = getCurrentDirectory(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case 3:
                    // Each array is read with createStringArray, the counterpart of
                    // writeStringArray, as a new array, in the order fromPaths, toPaths, options.
                    setAttributes(data.readInt(), data.readString(), data.createStringArray(), data.createStringArray(), data.createStringArray(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 4:
                    // After the two ids come an int and then a string: groupId, then path.
                    setGroup(data.readInt(), data.readString(), data.readInt(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 5:
                    // This has the same wire shape as case 4, an int ownerId and then path, so
                    // only the code tells the two apart.
                    chmod(data.readInt(), data.readString(), data.readInt(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 6:
                    // Cases 6, 7 and 8 share one shape, two strings after the ids, and differ only
                    // in the method they call.
                    uploadFile(data.readInt(), data.readString(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 7:
                    copy(data.readInt(), data.readString(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 8:
                    // The two strings are handed over as from and then to, in the order the proxy
                    // wrote them.
                    move(data.readInt(), data.readString(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 9:
                    // Cases 9 and 10 carry a single string after the ids.
                    remove(data.readInt(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 10:
                    rename(data.readInt(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 11:
                    // Only this case converts the listener binder to a stat listener.
                    stat(data.readInt(), data.readString(), data.readString(), IStatResultListener.StatResultListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 12:
                    // This is again an int followed by a string, like cases 4 and 5.
                    setPermissions(data.readInt(), data.readString(), data.readInt(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 13:
                    // This carries no path, only the two ids and the listener.
                    readLink(data.readInt(), data.readString(), IStringResultListener.StringResultListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 14:
                    // The listener binder becomes a string-result listener, as in case 13.
                    getRealPath(data.readInt(), data.readString(), data.readString(), IStringResultListener.StringResultListenerStub.asInterface(data.readStrongBinder()));
                    break;
                case 15:
                    makeDirectory(data.readInt(), data.readString(), data.readString(), ICommandSuccessListener.CommandSuccessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    break;
            }
            // Void calls answer with only the no-exception marker, which the proxy's readException
            // consumes. Their results reach the plugin through the listener, not the reply.
            reply.writeNoException();
            return true;
        }

        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class Proxy implements ISftpPluginService {
            /**
             * This is the service's binder, and every call transacts on it.
             */
            public IBinder remote;
            /**
             * This is shared by every proxy and read through Stub.getDefaultImpl.
             */
            public static ISftpPluginService defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // This returns the remote binder rather than the proxy, so handing this interface
                // on passes the service's own binder.
                return this.remote;
            }

            @Override
            public void getAttributes(int jobId, String connectionId, String directory, IAttributesEntryListener listener) throws RemoteException {
                // Both parcels come from the platform's pool and are recycled in the finally
                // block, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    _data.writeString(directory);
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a blocking two-way call. When transact returns false and
                    // a default implementation is set, that implementation gets the same arguments
                    // and the reply is never read.
                    if (!this.remote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getAttributes(jobId, connectionId, directory, listener);
                        return;
                    }
                    // This rethrows an exception that the service side wrote into the reply;
                    // otherwise it only consumes the marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getCurrentDirectory(int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    if (!this.remote.transact(2, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        // When the fallback runs, its result is returned in place of the reply's.
                        return Stub.getDefaultImpl().getCurrentDirectory(jobId);
                    }
                    _reply.readException();
                    // The string is read after the exception marker, in the order case 2 wrote
                    // them.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAttributes(int jobId, String connectionId, String[] fromPaths, String[] toPaths, String[] options, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // writeStringArray records the length before the elements and writes -1 for a
                    // null array, so a null argument arrives as null on the service side.
                    _data.writeStringArray(fromPaths);
                    _data.writeStringArray(toPaths);
                    _data.writeStringArray(options);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(3, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setAttributes(jobId, connectionId, fromPaths, toPaths, options, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGroup(int jobId, String connectionId, int groupId, String path, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // groupId goes as an int before path, which matches case 4's readInt and then
                    // readString.
                    _data.writeInt(groupId);
                    _data.writeString(path);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(4, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setGroup(jobId, connectionId, groupId, path, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void chmod(int jobId, String connectionId, int ownerId, String path, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // This has the same wire shape as setGroup and setPermissions; only the
                    // transaction code, 5, distinguishes it.
                    _data.writeInt(ownerId);
                    _data.writeString(path);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(5, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().chmod(jobId, connectionId, ownerId, path, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadFile(int jobId, String connectionId, String group, String path, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // group is sent as a string, unlike setGroup's int, and is followed by path.
                    _data.writeString(group);
                    _data.writeString(path);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(6, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().uploadFile(jobId, connectionId, group, path, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void copy(int jobId, String connectionId, String user, String path, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // user and path are written in the order case 7 reads them back as two
                    // strings.
                    _data.writeString(user);
                    _data.writeString(path);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(7, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().copy(jobId, connectionId, user, path, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void move(int jobId, String connectionId, String from, String to, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // from is written before to. Swapping the two here or in case 8 would reverse
                    // the move.
                    _data.writeString(from);
                    _data.writeString(to);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(8, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().move(jobId, connectionId, from, to, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void remove(int jobId, String connectionId, String newDirectory, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // Only one string, newDirectory, follows the ids, matching case 9.
                    _data.writeString(newDirectory);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(9, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().remove(jobId, connectionId, newDirectory, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void rename(int jobId, String connectionId, String target, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // Only target is sent after the ids, so case 10 reads a single string.
                    _data.writeString(target);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(10, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().rename(jobId, connectionId, target, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stat(int jobId, String connectionId, String filePath, IStatResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    _data.writeString(filePath);
                    // The stat listener travels as a binder like the others. Results come back
                    // through it, not through the reply.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(11, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().stat(jobId, connectionId, filePath, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPermissions(int jobId, String connectionId, int permissions, String target, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // permissions is sent as a plain int before target, as case 12 reads them.
                    _data.writeInt(permissions);
                    _data.writeString(target);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(12, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setPermissions(jobId, connectionId, permissions, target, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void readLink(int jobId, String connectionId, IStringResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // The listener follows the connection id directly, with no path in between, as
                    // case 13 expects.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(13, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().readLink(jobId, connectionId, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getRealPath(int jobId, String connectionId, String pathname, IStringResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    // pathname sits between the connection id and the listener, matching case 14.
                    _data.writeString(pathname);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (!this.remote.transact(14, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().getRealPath(jobId, connectionId, pathname, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void makeDirectory(int jobId, String connectionId, String directory, ICommandSuccessListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.ISftpPluginService");
                    _data.writeInt(jobId);
                    _data.writeString(connectionId);
                    _data.writeString(directory);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // 15 is the highest code the stub accepts, so a method added after this one
                    // also needs the stub's upper bound raised.
                    if (!this.remote.transact(15, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().makeDirectory(jobId, connectionId, directory, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
