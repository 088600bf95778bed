package org.brivirel.vcard.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.content.Intent;

/**
 * The binder interface a host's card runtime hands the script engine's service: what the script
 * asks of the host side.
 */
public interface CardV8Listener extends IInterface {
    String DESCRIPTOR = "org.brivirel.vcard.ipc.CardV8Listener";

    /** Whether the host side of the runtime is ready. */
    boolean isReady() throws RemoteException;

    /** A render call of the script, for the host's page. */
    void dispatchEvent(String method, String args) throws RemoteException;

    /** A message of the script for a native handler. */
    void onMessage(int handlerId, String content) throws RemoteException;

    /** A bridge call of the script, answered at once. */
    String invokeWithResult(String method, String params) throws RemoteException;

    /** A script error: its message and stack. */
    void onScriptError(String message, String stack) throws RemoteException;

    /** An activity the script asks the host to open. */
    void onOpenIntent(String type, Intent intent) throws RemoteException;


    abstract class CardV8ListenerStub extends Binder implements CardV8Listener {
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_dispatchEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_invokeWithResult = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onScriptError = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onOpenIntent = IBinder.FIRST_CALL_TRANSACTION + 5;

        public CardV8ListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CardV8Listener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CardV8Listener) {
                return (CardV8Listener) local;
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
            switch (code) {
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isReady();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_dispatchEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    String args = data.readString();
                    dispatchEvent(method, args);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    int handlerId = data.readInt();
                    String content = data.readString();
                    onMessage(handlerId, content);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invokeWithResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    String params = data.readString();
                    String result = invokeWithResult(method, params);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_onScriptError: {
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    String stack = data.readString();
                    onScriptError(message, stack);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOpenIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    String type = data.readString();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    onOpenIntent(type, intent);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    class Proxy implements CardV8Listener {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public boolean isReady() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(CardV8ListenerStub.TRANSACTION_isReady, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void dispatchEvent(String method, String args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(method);
                data.writeString(args);
                remote.transact(CardV8ListenerStub.TRANSACTION_dispatchEvent, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onMessage(int handlerId, String content) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(handlerId);
                data.writeString(content);
                remote.transact(CardV8ListenerStub.TRANSACTION_onMessage, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public String invokeWithResult(String method, String params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(method);
                data.writeString(params);
                remote.transact(CardV8ListenerStub.TRANSACTION_invokeWithResult, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onScriptError(String message, String stack) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(message);
                data.writeString(stack);
                remote.transact(CardV8ListenerStub.TRANSACTION_onScriptError, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onOpenIntent(String type, Intent intent) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(type);
                if (intent != null) {
                    data.writeInt(1);
                    intent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(CardV8ListenerStub.TRANSACTION_onOpenIntent, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

    }
}
