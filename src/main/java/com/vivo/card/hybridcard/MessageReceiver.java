package com.vivo.card.hybridcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The platform CardService's binder interface: a card message in, its result to the callback. */
public interface MessageReceiver extends IInterface {
    String DESCRIPTOR = "com.vivo.card.hybridcard.MessageReceiver";
    int TRANSACTION_RECEIVE_MESSAGE = IBinder.FIRST_CALL_TRANSACTION;

    void receiveMessage(CardMessage message, CardCallback callback) throws RemoteException;

    abstract class MessageReceiverStub extends Binder implements MessageReceiver {

        public MessageReceiverStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MessageReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MessageReceiver) {
                return (MessageReceiver) local;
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
            if (code == TRANSACTION_RECEIVE_MESSAGE) {
                data.enforceInterface(DESCRIPTOR);
                CardMessage message = data.readInt() != 0
                        ? CardMessage.CREATOR.createFromParcel(data) : null;
                CardCallback callback =
                        CardCallback.ResultCallbackStub.asInterface(data.readStrongBinder());
                receiveMessage(message, callback);
                if (reply != null) {
                    reply.writeNoException();
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    class Proxy implements MessageReceiver {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void receiveMessage(CardMessage message, CardCallback callback)
                throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (message != null) {
                    data.writeInt(1);
                    message.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                remote.transact(TRANSACTION_RECEIVE_MESSAGE, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
