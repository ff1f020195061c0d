/*
 * Carries a single session-finished notification across a Binder connection. The stub answers only
 * transaction code 1 and calls onSessionFinished, and the proxy sends that code with nothing but
 * the interface token. asInterface returns the local stub when the binder is in-process, and
 * otherwise a proxy around it.
 */
package org.quateza.gallery.pluginlibrary.listeners;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISessionFinishedListener extends IInterface {
    void onSessionFinished() throws RemoteException;

    public static abstract class SessionFinishedListenerStub extends Binder implements ISessionFinishedListener {
        public SessionFinishedListenerStub() {
            // Attaching the descriptor is what lets asInterface find this object through
            // queryLocalInterface.
            attachInterface(this, "org.quateza.gallery.pluginlibrary.listeners.ISessionFinishedListener");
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
            // Everything except code 1 goes to Binder's handler.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("org.quateza.gallery.pluginlibrary.listeners.ISessionFinishedListener");
            // There are no arguments; the token is the only content of the parcel.
            onSessionFinished();
            reply.writeNoException();
            return true;
        }

        /**
         * A null binder gives null, a local one gives the stub, and a remote one gives a new
         * proxy.
         */
        public static ISessionFinishedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("org.quateza.gallery.pluginlibrary.listeners.ISessionFinishedListener");
            if (iin != null && iin instanceof ISessionFinishedListener) {
                return (ISessionFinishedListener) iin;
            }
            return new ISessionFinishedListener.SessionFinishedListenerStub.SessionFinishedListenerProxy(obj);
        }


        public static ISessionFinishedListener getDefaultImpl() {
            return ISessionFinishedListener.SessionFinishedListenerStub.SessionFinishedListenerProxy.defaultImpl;
        }


        // Client-side proxy; falls back to defaultImpl when the remote side does not handle a call.
        public static class SessionFinishedListenerProxy implements ISessionFinishedListener {
            public IBinder remote;
            /**
             * Static and public, so setting it changes the fallback for all proxies of this
             * interface.
             */
            public static ISessionFinishedListener defaultImpl;

            public SessionFinishedListenerProxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSessionFinished() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The stub checks this token before it calls onSessionFinished.
                    _data.writeInterfaceToken("org.quateza.gallery.pluginlibrary.listeners.ISessionFinishedListener");
                    // A two-way call; the fallback is used only if the remote reports the code
                    // unhandled and a default has been set.
                    if (!this.remote.transact(1, _data, _reply, 0) && ISessionFinishedListener.SessionFinishedListenerStub.getDefaultImpl() != null) {
                        ISessionFinishedListener.SessionFinishedListenerStub.getDefaultImpl().onSessionFinished();
                        return;
                    }
                    // Turns an exception recorded by the remote side into one thrown here.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are released on every exit path.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
