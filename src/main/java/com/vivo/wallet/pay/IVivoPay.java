package com.vivo.wallet.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallet app's pay service (action com.vivo.wallet.pay.sdkservice), as StartPayImpl binds it:
 * 1 registerCallback, 2 registerProcessDeath (this app is only its client).
 */
public interface IVivoPay extends IInterface {
    String DESCRIPTOR = "com.vivo.wallet.pay.IVivoPay";

    void registerCallback(IVivoPayRemoteServiceCallback callback) throws RemoteException;

    void registerProcessDeath(IBinder token, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IVivoPay {
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerProcessDeath = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVivoPay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVivoPay) {
                return (IVivoPay) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVivoPay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(IVivoPayRemoteServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerProcessDeath(IBinder token, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_registerProcessDeath, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
