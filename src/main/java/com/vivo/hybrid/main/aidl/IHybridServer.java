/*
 * Defines the Binder interface a client uses to reach the server: registerClient hands over an
 * IHybridClient callback with a name and code, and forwardMessage sends a name and a message
 * string. Stub decodes incoming transactions in the server process and calls the abstract methods,
 * while Proxy encodes the calls on the client side. registerClient (code 1) waits for a reply.
 * forwardMessage (code 2) is sent one-way, so the caller neither blocks on the server nor receives
 * exceptions from it.
 */
package com.vivo.hybrid.main.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHybridServer extends IInterface {
    void forwardMessage(String name, String message) throws RemoteException;

    void registerClient(String name, IHybridClient client, int code) throws RemoteException;

    public static abstract class Stub extends Binder implements IHybridServer {
        private static final String DESCRIPTOR = "com.vivo.hybrid.main.aidl.IHybridServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHybridServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from this process yields the Stub itself, so calls run directly; a remote
            // binder is wrapped in a Proxy.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && (localInterface instanceof IHybridServer)) {
                return (IHybridServer) localInterface;
            }
            return new Proxy(binder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Replies to the descriptor query with DESCRIPTOR; no interface token is checked for
            // this code.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a raw binder and is rebuilt with
                // IHybridClient.Stub.asInterface. That gives a Proxy for a remote client, and null
                // if the sender passed a null client.
                registerClient(data.readString(), IHybridClient.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                // No reply is written here, because the caller sends this code one-way and reads
                // no reply.
                forwardMessage(data.readString(), data.readString());
                return true;
            }
        }

        private static class Proxy implements IHybridServer {
            public static IHybridServer defaultImpl;
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.vivo.hybrid.main.aidl.IHybridServer
            public void registerClient(String name, IHybridClient client, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    // Only the client's binder crosses the process boundary; a null client is sent
                    // as a null binder.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeInt(code);
                    // If the remote side reports the code unhandled and a default implementation
                    // exists, the call is served locally; otherwise readException rethrows any
                    // remote exception.
                    if (this.remote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerClient(name, client, code);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.hybrid.main.aidl.IHybridServer
            public void forwardMessage(String name, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(name);
                    data.writeString(message);
                    // one-way call, no reply parcel
                    if (!this.remote.transact(2, data, null, 1) && Stub.getDefaultImpl() != null) {
                        // Reached only when transact reports the code unhandled and a default
                        // implementation is set; in every other case the message is sent and not
                        // awaited.
                        Stub.getDefaultImpl().forwardMessage(name, message);
                    }
                } finally {
                    // Only the request parcel exists here, so it is the only one recycled.
                    data.recycle();
                }
            }
        }

        /**
         * Fallback used by Proxy when a transaction is not handled; it is null unless
         * Proxy.defaultImpl is assigned.
         */
        public static IHybridServer getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }
}
