/*
 * Defines a Binder interface through which one process pushes results to a client, either as a
 * string or as a Bundle, each tagged with a name and an int code. Stub runs in the receiving
 * process: onTransact reads the arguments in the same order Proxy writes them and calls the
 * abstract notify methods. Proxy runs in the sending process and turns each call into a
 * transaction on the remote binder, code 1 for notifyString and code 2 for notifyBundle.
 */
package com.vivo.hybrid.main.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHybridClient extends IInterface {
    void notifyBundle(String name, int code, Bundle bundle) throws RemoteException;

    void notifyString(String name, int code, String content) throws RemoteException;

    public static abstract class Stub extends Binder implements IHybridClient {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface,
         * so a transaction carrying a different token is refused.
         */
        private static final String DESCRIPTOR = "com.vivo.hybrid.main.aidl.IHybridClient";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on this binder returns
            // it when caller and Stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHybridClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls reach it directly
            // without parceling; any other binder is wrapped in a Proxy that marshals each call.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IHybridClient)) {
                return (IHybridClient) localInterface;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query by writing DESCRIPTOR, without checking any token
            // first.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                notifyString(data.readString(), data.readInt(), data.readString());
                // Marks a normal return so the Proxy's readException finds nothing to rethrow.
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The int before the Bundle is a presence flag: Proxy writes 1 and then the
                // Bundle, or 0 alone for null, so a zero here gives a null Bundle and nothing more
                // is read.
                notifyBundle(data.readString(), data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IHybridClient {
            public static IHybridClient defaultImpl;
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.vivo.hybrid.main.aidl.IHybridClient
            public void notifyString(String name, int code, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(code);
                    data.writeString(content);
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation exists, is the call served
                    // locally. Otherwise readException rethrows any exception the remote
                    // onTransact wrote.
                    if (this.remote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().notifyString(name, code, content);
                    }
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.hybrid.main.aidl.IHybridClient
            public void notifyBundle(String name, int code, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(code);
                    // The write order must mirror the reads in onTransact: name, code, flag, then
                    // the Bundle.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().notifyBundle(name, code, bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns the fallback the proxies use when a transaction is reported unhandled; it is
         * null unless Proxy.defaultImpl has been assigned.
         */
        public static IHybridClient getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
