/*
 * Carries an argument-free ping callback across a Binder connection. The stub accepts only
 * transaction code 1 and calls onPing, while the proxy sends that code carrying just the interface
 * token. asInterface picks the local stub when the binder lives in the same process, and otherwise
 * wraps the binder in a proxy.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPingListener extends IInterface {
    void onPing() throws RemoteException;

    public static abstract class PingListenerStub extends Binder implements IPingListener {
        public PingListenerStub() {
            // Attaching the descriptor makes queryLocalInterface return this stub to in-process
            // callers.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.IPingListener");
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
            // Only code 1 is defined; every other code is left to Binder's handler.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.IPingListener");
            // No arguments are read, since the proxy writes nothing after the token.
            onPing();
            reply.writeNoException();
            return true;
        }

        /**
         * A local match is returned as is; any other binder gets a fresh proxy.
         */
        public static IPingListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.IPingListener");
            if (iin != null && iin instanceof IPingListener) {
                return (IPingListener) iin;
            }
            return new IPingListener.PingListenerStub.PingListenerProxy(obj);
        }


        public static IPingListener getDefaultImpl() {
            return IPingListener.PingListenerStub.PingListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class PingListenerProxy implements IPingListener {
            public IBinder remote;
            /**
             * A static fallback that every ping proxy shares; it is consulted only when transact
             * reports failure.
             */
            public static IPingListener defaultImpl;

            public PingListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onPing() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.IPingListener");
                    // The call blocks until the remote onTransact finishes, because flags are 0.
                    if (!this.remote.transact(1, _data, _reply, 0) && PingListenerStub.getDefaultImpl() != null) {
                        PingListenerStub.getDefaultImpl().onPing();
                        return;
                    }
                    // Throws whatever exception the remote side wrote, if any.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
