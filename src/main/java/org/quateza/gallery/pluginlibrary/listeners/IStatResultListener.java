/*
 * Carries a callback that delivers one attribute entry, or a failure or error message, across a
 * Binder connection. The abstract stub decodes transactions by code and calls the matching method;
 * the proxy encodes each call into a Parcel. A nullable entry is sent as an int presence flag
 * followed by the entry's own fields, which the stub reads back with the entry's CREATOR. Code 1
 * is the result, 2 an error and 3 a failure.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.quateza.gallery.pluginlibrary.parcelables.ParcelableAttributesEntry;

public interface IStatResultListener extends IInterface {
    void onStatResult(ParcelableAttributesEntry param) throws RemoteException;

    void onFailure(String error_message) throws RemoteException;

    void onError(String error_message) throws RemoteException;



    public static abstract class StatResultListenerStub extends Binder implements IStatResultListener {
        public StatResultListenerStub() {
            // Lets queryLocalInterface return this stub, so that in-process callers skip
            // parceling.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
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
            // Codes outside 1 to 3 are left to Binder's base handler.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
            switch (code) {
                case 1:
                    // A flag of 0 gives null and reads nothing more; any other value, such as the
                    // 1 the proxy writes, makes CREATOR rebuild the entry from the bytes that
                    // follow.
                    onStatResult(data.readInt() != 0 ? ParcelableAttributesEntry.CREATOR.createFromParcel(data) : null);
                    break;
                case 2:
                    onError(data.readString());
                    break;
                case 3:
                    onFailure(data.readString());
                    break;
                default:
                    break;
            }
            // Marks the reply as error-free for the proxy's readException.
            reply.writeNoException();
            return true;
        }

        /**
         * Returns null, the local stub, or a new proxy, in that order of checks.
         */
        public static IStatResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
            if (iin != null && iin instanceof IStatResultListener) {
                return (IStatResultListener) iin;
            }
            return new IStatResultListener.StatResultListenerStub.StatResultListenerProxy(obj);
        }


        public static IStatResultListener getDefaultImpl() {
            return IStatResultListener.StatResultListenerStub.StatResultListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class StatResultListenerProxy implements IStatResultListener {
            public IBinder remote;
            /**
             * A static fallback shared by all stat-result proxies; it is used only after transact
             * returns false.
             */
            public static IStatResultListener defaultImpl;

            public StatResultListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onStatResult(ParcelableAttributesEntry param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
                    // Presence flag followed by the entry itself
                    if (param != null) {
                        _data.writeInt(1);
                        // The stub reads the entry straight from this parcel through CREATOR, so
                        // writeToParcel and createFromParcel must agree on field order.
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The call blocks until the remote side returns (flags 0); the fallback
                    // receives the original entry object, not a copy.
                    if (!this.remote.transact(1, _data, _reply, 0) && StatResultListenerStub.getDefaultImpl() != null) {
                        StatResultListenerStub.getDefaultImpl().onStatResult(param);
                        return;
                    }
                    // Rethrows a remote exception if the reply carries one.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFailure(String error_message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
                    _data.writeString(error_message);
                    // Failure is code 3, which the stub maps to onFailure.
                    if (!this.remote.transact(3, _data, _reply, 0) && StatResultListenerStub.getDefaultImpl() != null) {
                        StatResultListenerStub.getDefaultImpl().onFailure(error_message);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(String error_message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStatResultListener");
                    _data.writeString(error_message);
                    // Error is code 2, which matches the stub's second case.
                    if (!this.remote.transact(2, _data, _reply, 0) && StatResultListenerStub.getDefaultImpl() != null) {
                        StatResultListenerStub.getDefaultImpl().onError(error_message);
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
