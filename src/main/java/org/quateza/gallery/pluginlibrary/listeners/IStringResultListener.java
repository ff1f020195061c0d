/*
 * Carries a callback that delivers a string result, or a failure or error message, across a Binder
 * connection. The abstract stub turns incoming transaction codes back into method calls, and the
 * proxy writes the interface token and one string per call. asInterface returns the stub for
 * in-process binders, and otherwise a proxy. Code 1 is the result, 2 an error and 3 a failure, so
 * the codes differ from the order in which the methods are declared.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStringResultListener extends IInterface {
    void onStringResult(String result) throws RemoteException;

    void onFailure(String error_message) throws RemoteException;

    void onError(String error_message) throws RemoteException;


    public static abstract class StringResultListenerStub extends Binder implements IStringResultListener {
        public StringResultListenerStub() {
            // Registers the descriptor so that queryLocalInterface can hand this object back
            // locally.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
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
            // Only codes 1 to 3 are decoded here; the rest go to Binder's handler.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
            switch (code) {
                case 1:
                    // A null result written by the proxy arrives as null.
                    onStringResult(data.readString());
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
            // Reached only when the callback did not throw.
            reply.writeNoException();
            return true;
        }

        /**
         * The null check precedes the local lookup, so a null binder never gets wrapped.
         */
        public static IStringResultListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
            if (iin != null && iin instanceof IStringResultListener) {
                return (IStringResultListener) iin;
            }
            return new IStringResultListener.StringResultListenerStub.StringResultListenerProxy(obj);
        }


        public static IStringResultListener getDefaultImpl() {
            return IStringResultListener.StringResultListenerStub.StringResultListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class StringResultListenerProxy implements IStringResultListener {
            public IBinder remote;
            /**
             * A shared static fallback for all string-result proxies, and null until assigned.
             */
            public static IStringResultListener defaultImpl;

            public StringResultListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onStringResult(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
                    // The single string follows the token, matching the stub's one readString
                    // under code 1.
                    _data.writeString(result);
                    // A blocking two-way call; the fallback runs only when the remote rejects the
                    // code and a default exists.
                    if (!this.remote.transact(1, _data, _reply, 0) && IStringResultListener.StringResultListenerStub.getDefaultImpl() != null) {
                        IStringResultListener.StringResultListenerStub.getDefaultImpl().onStringResult(result);
                        return;
                    }
                    // Raises any exception that the remote side put into the reply.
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
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
                    _data.writeString(error_message);
                    // Failure goes under code 3, which the stub routes to onFailure.
                    if (!this.remote.transact(3, _data, _reply, 0) && IStringResultListener.StringResultListenerStub.getDefaultImpl() != null) {
                        IStringResultListener.StringResultListenerStub.getDefaultImpl().onFailure(error_message);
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
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IStringResultListener");
                    _data.writeString(error_message);
                    // Error goes under code 2, the stub's second case.
                    if (!this.remote.transact(2, _data, _reply, 0) && IStringResultListener.StringResultListenerStub.getDefaultImpl() != null) {
                        IStringResultListener.StringResultListenerStub.getDefaultImpl().onError(error_message);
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
