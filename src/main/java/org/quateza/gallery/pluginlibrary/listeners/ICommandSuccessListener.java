/*
 * Carries a callback that reports success, progress text or a failure message across a Binder
 * connection. The abstract stub receives the calls: a local implementation subclasses it, and
 * onTransact dispatches on the transaction code. asInterface returns that local object within one
 * process, or otherwise a proxy that writes the interface token and any string argument into a
 * Parcel and sends it. Code 1 is success, 2 progress and 3 failure, and both halves must keep this
 * numbering.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICommandSuccessListener extends IInterface {
    void onSuccess() throws RemoteException;

    void onProgress(String result) throws RemoteException;

    void onFailure(String error) throws RemoteException;


    public static abstract class CommandSuccessListenerStub extends Binder implements ICommandSuccessListener {
        public CommandSuccessListenerStub() {
            // Binds the descriptor to this object so that asInterface, called in the same process,
            // gets it back directly from queryLocalInterface.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The receiving half of the proxy below: reads each call in the order the proxy wrote it.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than 1, 2 or 3 is passed to Binder's default handling, which may
            // answer system transactions or report the call as unhandled.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
            switch (code) {
                case 1:
                    // Success carries no payload, so nothing past the interface token is read.
                    onSuccess();
                    break;
                case 2:
                    // readString returns null when the proxy wrote a null string.
                    onProgress(data.readString());
                    break;
                case 3:
                    onFailure(data.readString());
                    break;
                default:
                    break;
            }
            // The proxy's readException sees this marker and returns quietly, because no error was
            // recorded.
            reply.writeNoException();
            return true;
        }

        /**
         * The null check runs first, so a missing binder yields null rather than a proxy around
         * nothing.
         */
        public static ICommandSuccessListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
            if (iin != null && iin instanceof ICommandSuccessListener) {
                return (ICommandSuccessListener) iin;
            }
            return new ICommandSuccessListener.CommandSuccessListenerStub.CommandSuccessListenerProxy(obj);
        }


        public static ICommandSuccessListener getDefaultImpl() {
            return ICommandSuccessListener.CommandSuccessListenerStub.CommandSuccessListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class CommandSuccessListenerProxy implements ICommandSuccessListener {
            public IBinder remote;
            /**
             * A public static fallback shared by all proxies of this interface; it is used only
             * after transact returns false.
             */
            public static ICommandSuccessListener defaultImpl;

            public CommandSuccessListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
                    // The call is two-way (flags 0), and it falls back to the default only when
                    // the remote reports code 1 unhandled and a default exists.
                    if (!this.remote.transact(1, _data, _reply, 0) && CommandSuccessListenerStub.getDefaultImpl() != null) {
                        CommandSuccessListenerStub.getDefaultImpl().onSuccess();
                        return;
                    }
                    // Surfaces as an exception here any exception that the receiving side put into
                    // the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(String error_message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
                    // The single string is the only argument, so it must be written after the
                    // token, matching what the stub reads under code 2.
                    _data.writeString(error_message);
                    if (!this.remote.transact(2, _data, _reply, 0) && CommandSuccessListenerStub.getDefaultImpl() != null) {
                        CommandSuccessListenerStub.getDefaultImpl().onProgress(error_message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(String error_message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ICommandSuccessListener");
                    _data.writeString(error_message);
                    // Uses code 3, which the stub maps to onFailure.
                    if (!this.remote.transact(3, _data, _reply, 0) && CommandSuccessListenerStub.getDefaultImpl() != null) {
                        CommandSuccessListenerStub.getDefaultImpl().onFailure(error_message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // The parcels are recycled in finally, so they go back to the pool even when
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
