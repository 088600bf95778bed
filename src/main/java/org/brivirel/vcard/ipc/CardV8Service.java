package org.brivirel.vcard.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.net.Uri;

/**
 * The binder interface of the card script engine's service (its own process): a host's card runtime
 * registers with it and has its scripts run there.
 */
public interface CardV8Service extends IInterface {
    String DESCRIPTOR = "org.brivirel.vcard.ipc.CardV8Service";

    /** Creates the page of a runtime from its bundle. */
    void loadUri(String instanceId, String params, Uri jsBundlePath) throws RemoteException;

    /** Registers a runtime and its host listener; bit 2 density modified, bit 1 runtime already there. */
    int registerListener(String instanceId, CardV8Listener listener) throws RemoteException;

    /** Executes a script, no result. */
    void setStringOption(String instanceId, String script) throws RemoteException;

    /** Executes a script. */
    void removeOption(String instanceId, String script) throws RemoteException;

    /** Calls a script function with its parameters. */
    void setScopedOption(String instanceId, String function, String params) throws RemoteException;

    /** Calls a registered script callback. */
    void setIntOption(String instanceId, int functionId, String params) throws RemoteException;

    /** Shuts the runtime down after the delay. */
    void setLongOption(String instanceId, long delayMillis) throws RemoteException;

    /** Executes a script whose result is a boolean. */
    boolean hasOption(String instanceId, boolean flag, String script) throws RemoteException;

    /** Changes the status of a host's script threads. */
    void setBooleanOption(String hostId, boolean status) throws RemoteException;

    /** Ties a runtime to its host. */
    void sendMessage(String hostId, String instanceId) throws RemoteException;

    /** The host's name for setBooleanOption: the host's cards were blocked or unblocked. */
    default void onBlockStatusChange(String hostId, boolean block) throws RemoteException {
        setBooleanOption(hostId, block);
    }

    abstract class CardV8ServiceStub extends Binder implements CardV8Service {
        static final int TRANSACTION_loadUri = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setStringOption = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeOption = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setScopedOption = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setIntOption = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setLongOption = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_hasOption = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setBooleanOption = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 9;

        public CardV8ServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CardV8Service asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CardV8Service) {
                return (CardV8Service) local;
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
                case TRANSACTION_loadUri: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String params = data.readString();
                    Uri jsBundlePath = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    loadUri(instanceId, params, jsBundlePath);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    CardV8Listener listener = CardV8Listener.CardV8ListenerStub.asInterface(data.readStrongBinder());
                    int result = registerListener(instanceId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setStringOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String script = data.readString();
                    setStringOption(instanceId, script);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String script = data.readString();
                    removeOption(instanceId, script);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setScopedOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String function = data.readString();
                    String params = data.readString();
                    setScopedOption(instanceId, function, params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setIntOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    int functionId = data.readInt();
                    String params = data.readString();
                    setIntOption(instanceId, functionId, params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLongOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    long delayMillis = data.readLong();
                    setLongOption(instanceId, delayMillis);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    boolean flag = data.readInt() != 0;
                    String script = data.readString();
                    boolean result = hasOption(instanceId, flag, script);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setBooleanOption: {
                    data.enforceInterface(DESCRIPTOR);
                    String hostId = data.readString();
                    boolean status = data.readInt() != 0;
                    setBooleanOption(hostId, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String hostId = data.readString();
                    String instanceId = data.readString();
                    sendMessage(hostId, instanceId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    class Proxy implements CardV8Service {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void loadUri(String instanceId, String params, Uri jsBundlePath) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(params);
                if (jsBundlePath != null) {
                    data.writeInt(1);
                    jsBundlePath.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(CardV8ServiceStub.TRANSACTION_loadUri, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int registerListener(String instanceId, CardV8Listener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                remote.transact(CardV8ServiceStub.TRANSACTION_registerListener, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setStringOption(String instanceId, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_setStringOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void removeOption(String instanceId, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_removeOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setScopedOption(String instanceId, String function, String params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(function);
                data.writeString(params);
                remote.transact(CardV8ServiceStub.TRANSACTION_setScopedOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setIntOption(String instanceId, int functionId, String params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeInt(functionId);
                data.writeString(params);
                remote.transact(CardV8ServiceStub.TRANSACTION_setIntOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setLongOption(String instanceId, long delayMillis) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeLong(delayMillis);
                remote.transact(CardV8ServiceStub.TRANSACTION_setLongOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean hasOption(String instanceId, boolean flag, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeInt(flag ? 1 : 0);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_hasOption, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setBooleanOption(String hostId, boolean status) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(hostId);
                data.writeInt(status ? 1 : 0);
                remote.transact(CardV8ServiceStub.TRANSACTION_setBooleanOption, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void sendMessage(String hostId, String instanceId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(hostId);
                data.writeString(instanceId);
                remote.transact(CardV8ServiceStub.TRANSACTION_sendMessage, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

    }
}
