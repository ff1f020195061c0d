/*
 * Carries a callback that delivers an array of attribute entries, or a failure or error message,
 * across a Binder connection. The abstract stub is the receiving end: a local implementation
 * subclasses it, and onTransact turns each incoming transaction code back into a method call.
 * asInterface gives callers either that local object or a proxy, and the proxy packs the arguments
 * into a Parcel under the same codes. Code 1 carries the entries, 2 an error and 3 a failure, so
 * both ends must keep this numbering in step.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.quateza.gallery.pluginlibrary.parcelables.ParcelableAttributesEntry;

public interface IAttributesEntryListener extends IInterface {
    void onEntriesReady(ParcelableAttributesEntry[] params) throws RemoteException;

    void onFailure(String error_message) throws RemoteException;

    void onError(String error_message) throws RemoteException;

    public static abstract class AttributesEntryListenerStub extends Binder implements IAttributesEntryListener {
        /**
         * Registering the descriptor makes queryLocalInterface on this binder return this object,
         * and asInterface depends on that to skip parceling when caller and callee share a
         * process.
         */
        public AttributesEntryListenerStub() {
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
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
            // Codes outside 1 to 3 go to Binder's own handler, which deals with the platform's
            // system transactions and reports any other code as unhandled.
            if (code < 1 || code > 3) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws a SecurityException when the token the proxy wrote differs, so a parcel meant
            // for another interface is never read as this one.
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
            switch (code) {
                case 1:
                    // A null array written by the proxy arrives here as null, not as an empty
                    // array.
                    onEntriesReady(data.createTypedArray(ParcelableAttributesEntry.CREATOR));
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
            // Reached only when the callback returned normally; it writes the status marker that
            // the proxy's readException reads.
            reply.writeNoException();
            return true;
        }

        /**
         * Returns null for a null binder, the stub itself within one process, and otherwise a new
         * proxy wrapping the binder on every call.
         */
        public static IAttributesEntryListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
            // The instanceof test guards the cast in case the object registered under this
            // descriptor is of some other type.
            if (iin != null && iin instanceof IAttributesEntryListener) {
                return (IAttributesEntryListener) iin;
            }
            return new IAttributesEntryListener.AttributesEntryListenerStub.AttributesEntryListenerProxy(obj);
        }


        public static IAttributesEntryListener getDefaultImpl() {
            return IAttributesEntryListener.AttributesEntryListenerStub.AttributesEntryListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class AttributesEntryListenerProxy implements IAttributesEntryListener {
            public IBinder remote;
            /**
             * Static, so one fallback is shared by every proxy of this interface; while it is null
             * an unhandled call goes on to the reply check.
             */
            public static IAttributesEntryListener defaultImpl;

            public AttributesEntryListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onEntriesReady(ParcelableAttributesEntry[] params)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to come first, because the stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
                    _data.writeTypedArray(params, 0);
                    // Flags 0 makes this a two-way call, so the thread blocks until the remote
                    // onTransact returns. The fallback runs only when transact reports the code as
                    // unhandled.
                    if (!this.remote.transact(1, _data, _reply, 0) && AttributesEntryListenerStub.getDefaultImpl() != null) {
                        AttributesEntryListenerStub.getDefaultImpl().onEntriesReady(params);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool whether the call returns, falls back or
                    // throws, and must not be touched after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFailure(String error_message)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
                    _data.writeString(error_message);
                    // A failure travels under code 3 and an error under code 2, matching the
                    // stub's switch rather than the order in which the methods are declared.
                    if (!this.remote.transact(3, _data, _reply, 0) && AttributesEntryListenerStub.getDefaultImpl() != null) {
                        AttributesEntryListenerStub.getDefaultImpl().onFailure(error_message);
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
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IAttributesEntryListener");
                    _data.writeString(error_message);
                    if (!this.remote.transact(2, _data, _reply, 0) && AttributesEntryListenerStub.getDefaultImpl() != null) {
                        AttributesEntryListenerStub.getDefaultImpl().onError(error_message);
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
