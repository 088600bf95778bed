/*
 * Binder contract through which a recognition service reports results and state changes back to a
 * client. RecognizeCallbackStub is the receiving side: subclasses implement the five callbacks,
 * and onTransact unpacks each incoming Parcel by transaction code and calls the matching method.
 * RecognizeCallbackProxy is the sending side: each method writes the interface token and its
 * arguments into a Parcel and calls transact with the same code. asInterface picks either the
 * local object or a proxy, so callers use the interface the same way in both cases.
 */
package com.vivo.aivoice.recognizesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecognizeCallback extends IInterface {
    void onAsrResult(String result) throws RemoteException;

    void onNluResult(String result) throws RemoteException;

    void onServiceConnected(int code) throws RemoteException;

    void onServiceDisconnected() throws RemoteException;

    void onStatusChanged(int status) throws RemoteException;

    public static abstract class RecognizeCallbackStub extends Binder implements RecognizeCallback {
        /**
         * Must equal the token the proxy writes, since enforceInterface on the receiving side
         * checks it before each call is dispatched.
         */
        private static final String DESCRIPTOR = "com.vivo.aivoice.recognizesdk.IRecognizeCallback";

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface finds it when the binder lives in the same process.
         */
        public RecognizeCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local and implements the
         * interface, and otherwise a new proxy that forwards every call through transact.
         */
        public static RecognizeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof RecognizeCallback)) {
                return new RecognizeCallbackProxy(binder);
            }
            return (RecognizeCallback) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map as 1 onServiceConnected(int), 2 onAsrResult(String), 3
            // onNluResult(String), 4 onStatusChanged(int) and 5 onServiceDisconnected(); unknown
            // codes fall through to Binder.onTransact.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // For this code only the descriptor is written back, with no
                                // interface check and no callback.
                                if (code != 1598968902) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            data.enforceInterface(DESCRIPTOR);
                            onServiceDisconnected();
                            // writeNoException marks success in the reply; the proxy's
                            // readException reads this header and throws when the reply carries an
                            // exception instead.
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        onStatusChanged(data.readInt());
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    onNluResult(data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                onAsrResult(data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onServiceConnected(data.readInt());
            reply.writeNoException();
            return true;
        }

        /**
         * Used for a binder from another process; it holds only the remote IBinder and keeps no
         * other state.
         */
        private static class RecognizeCallbackProxy implements RecognizeCallback {
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            RecognizeCallbackProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
            public void onServiceConnected(int code) throws RemoteException {
                // Both Parcels are taken from the pool and returned in finally, on every path
                // including a thrown RemoteException.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeCallback");
                    data.writeInt(code);
                    // Flags 0 makes this a two-way call, so transact blocks until the other side
                    // has run onServiceConnected and written its reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
            public void onAsrResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeCallback");
                    // The write order here must match the read order in onTransact; a null string
                    // is sent and read back as null.
                    data.writeString(result);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
            public void onNluResult(String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeCallback");
                    data.writeString(result);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
            public void onStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeCallback");
                    data.writeInt(status);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeCallback
            public void onServiceDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeCallback");
                    // No argument follows the token, which matches the bare enforceInterface and
                    // call for code 5.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
