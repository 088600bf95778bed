/*
 * Binder contract for the calls a client makes into the recognition service: init with a callback,
 * starting and stopping recognition, and requestJovi. RecognizeServiceStub is the receiving side;
 * its onTransact unpacks each Parcel by transaction code and calls the implementation.
 * RecognizeServiceProxy is the sending side, used for a binder in another process. The callback
 * passed to init travels as a binder and is rebuilt on the receiving side through
 * RecognizeCallback.RecognizeCallbackStub.asInterface, which ties this contract to the callback
 * one.
 */
package com.vivo.aivoice.recognizesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RecognizeService extends IInterface {
    void init(String appId, String packageName, RecognizeCallback recognizeCallback) throws RemoteException;

    void requestJovi(String appId, String message, boolean flag) throws RemoteException;

    void startRecognize(String appId) throws RemoteException;

    void stopRecognize(String appId) throws RemoteException;

    public static abstract class RecognizeServiceStub extends Binder implements RecognizeService {
        private static final String DESCRIPTOR = "com.vivo.aivoice.recognizesdk.IRecognizeService";

        public RecognizeServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Makes the same choice as the callback side: null for a null binder, the local object
         * when queryLocalInterface finds one implementing the interface, and otherwise a proxy.
         */
        public static RecognizeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof RecognizeService)) {
                return new RecognizeServiceProxy(binder);
            }
            return (RecognizeService) localInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map as 1 init, 2 startRecognize, 3 stopRecognize and 4 requestJovi; any other
            // code apart from the descriptor query goes to Binder.onTransact.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 1598968902) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in the order the proxy wrote them: app id, message,
                        // then the flag as an int, where any nonzero value counts as true.
                        requestJovi(data.readString(), data.readString(), data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    stopRecognize(data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                startRecognize(data.readString());
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The strong binder read here is wrapped by the callback's asInterface, so a null
            // binder gives a null callback and a binder from another process gives a callback
            // proxy.
            init(data.readString(), data.readString(), RecognizeCallback.RecognizeCallbackStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static class RecognizeServiceProxy implements RecognizeService {
            private IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            RecognizeServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeService
            public void init(String appId, String packageName, RecognizeCallback recognizeCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeService");
                    data.writeString(appId);
                    data.writeString(packageName);
                    // A null callback is sent as a null binder; otherwise the callback's own
                    // binder is sent, which for RecognizeManager's callbackStub is the stub object
                    // itself.
                    data.writeStrongBinder(recognizeCallback != null ? recognizeCallback.asBinder() : null);
                    // Flags 0 makes the call wait for the reply, so init blocks the caller until
                    // the service has returned.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeService
            public void startRecognize(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeService");
                    data.writeString(appId);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeService
            public void stopRecognize(String appId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeService");
                    data.writeString(appId);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.vivo.aivoice.recognizesdk.RecognizeService
            public void requestJovi(String appId, String message, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.aivoice.recognizesdk.IRecognizeService");
                    data.writeString(appId);
                    data.writeString(message);
                    // Booleans travel as 1 or 0, matching the != 0 test in onTransact.
                    data.writeInt(flag ? 1 : 0);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
