/*
 * Carries session execution callbacks across a Binder connection: an integer status, a progress
 * value paired with a warning string, and an error message. The abstract stub decodes incoming
 * transactions by code and calls the matching method, and the proxy encodes the same calls into a
 * Parcel. asInterface chooses between the local stub and a new proxy. Code 1 is status, 2 error
 * and 3 progress, so the codes do not follow the order in which the methods are declared.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISessionExecuteListener extends IInterface {
    void onExecuteStatus(int status) throws RemoteException;

    void onExecuteProgress(int progress, String warning) throws RemoteException;

    void onExecuteError(String error) throws RemoteException;



    public static abstract class SessionExecuteListenerStub extends Binder implements ISessionExecuteListener {
        public SessionExecuteListenerStub() {
            // Lets queryLocalInterface find this stub, so that in-process callers of asInterface
            // skip the proxy.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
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
            // Codes above 3 or below 1 fall through to Binder's own onTransact.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token check must pass before any argument is read; a mismatch throws a
            // SecurityException.
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
            switch (code) {
                case 1:
                    // The status comes through as a plain int with no range check.
                    onExecuteStatus(data.readInt());
                    break;
                case 2:
                    onExecuteError(data.readString());
                    break;
                case 3:
                    // Java evaluates the arguments left to right, so readInt runs before
                    // readString, matching the proxy writing progress and then warning. For
                    // example, written as 40 and "low space", they arrive as onExecuteProgress(40,
                    // "low space").
                    onExecuteProgress(data.readInt(), data.readString());
                    break;
                default:
                    break;
            }
            // Written only after the callback has returned without throwing.
            reply.writeNoException();
            return true;
        }

        /**
         * Gives back null for null, the stub itself when local, and otherwise a new proxy.
         */
        public static ISessionExecuteListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
            if (iin != null && iin instanceof ISessionExecuteListener) {
                return (ISessionExecuteListener) iin;
            }
            return new ISessionExecuteListener.SessionExecuteListenerStub.SessionExecuteListenerProxy(obj);
        }


        public static ISessionExecuteListener getDefaultImpl() {
            return ISessionExecuteListener.SessionExecuteListenerStub.SessionExecuteListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class SessionExecuteListenerProxy implements ISessionExecuteListener {
            public IBinder remote;
            /**
             * A static fallback shared across all session-execute proxies; it is null until
             * assigned.
             */
            public static ISessionExecuteListener defaultImpl;

            public SessionExecuteListenerProxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onExecuteStatus(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
                    // The int follows the token directly, which is what the stub's readInt for
                    // code 1 expects.
                    _data.writeInt(status);
                    if (!this.remote.transact(1, _data, _reply, 0) && SessionExecuteListenerStub.getDefaultImpl() != null) {
                        SessionExecuteListenerStub.getDefaultImpl().onExecuteStatus(status);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onExecuteProgress(int progress, String warning) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
                    // Progress must be written before warning; swapping the two lines would
                    // scramble what the stub reads.
                    _data.writeInt(progress);
                    _data.writeString(warning);
                    // Progress goes out under code 3, which the stub routes to onExecuteProgress.
                    if (!this.remote.transact(3, _data, _reply, 0) && SessionExecuteListenerStub.getDefaultImpl() != null) {
                        SessionExecuteListenerStub.getDefaultImpl().onExecuteProgress(progress, warning);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onExecuteError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ISessionExecuteListener");
                    _data.writeString(error);
                    // Errors use code 2, matching the stub's second case.
                    if (!this.remote.transact(2, _data, _reply, 0) && SessionExecuteListenerStub.getDefaultImpl() != null) {
                        SessionExecuteListenerStub.getDefaultImpl().onExecuteError(error);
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
