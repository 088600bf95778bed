package com.vivo.card.hybridcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The result callback of a card message, across processes: the platform's CardService answers
 * through sendResult (onResult is the services' name for it), and the caller's side receives the
 * result in callback.
 */
public interface CardCallback extends IInterface {
    String DESCRIPTOR = "com.vivo.card.hybridcard.CardCallback";
    int TRANSACTION_SEND_RESULT = IBinder.FIRST_CALL_TRANSACTION;

    /** The result as the caller receives it: a code (-3 timeout) and its body. */
    void callback(int code, String body);

    default void sendResult(int code, String body) throws RemoteException {
        callback(code, body);
    }

    default void onResult(int code, String body) throws RemoteException {
        sendResult(code, body);
    }

    @Override
    default IBinder asBinder() {
        final CardCallback target = this;
        return new ResultCallbackStub() {
            @Override
            public void callback(int code, String body) {
                target.callback(code, body);
            }
        };
    }

    /** The binder side of a callback, living in the caller's process. */
    abstract class ResultCallbackStub extends Binder implements CardCallback {

        public ResultCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CardCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CardCallback) {
                return (CardCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_SEND_RESULT) {
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                String body = data.readString();
                sendResult(resultCode, body);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /** A remote caller's callback, seen from the service's process. */
    class Proxy implements CardCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void sendResult(int code, String body) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(code);
                data.writeString(body);
                remote.transact(TRANSACTION_SEND_RESULT, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void callback(int code, String body) {
            try {
                sendResult(code, body);
            } catch (RemoteException e) {
                com.vivo.hybrid.log.Logger.error("CardCallback", "send result failed", e);
            }
        }
    }
}
