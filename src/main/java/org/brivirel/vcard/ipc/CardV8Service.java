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
    void createPage(String instanceId, String params, Uri jsBundlePath) throws RemoteException;

    /** Registers a runtime and its host listener; bit 2 density modified, bit 1 runtime already there. */
    int registerJsRuntime(String instanceId, CardV8Listener listener) throws RemoteException;

    /** Executes a script, no result. */
    void executeVoidJavaScript(String instanceId, String script) throws RemoteException;

    /** Executes a script. */
    void executeJavaScript(String instanceId, String script) throws RemoteException;

    /** Calls a script function with its parameters. */
    void executeV8Function(String instanceId, String function, String params) throws RemoteException;

    /** Calls a registered script callback. */
    void executeFunction(String instanceId, int functionId, String params) throws RemoteException;

    /** Shuts the runtime down after the delay. */
    void shutDown(String instanceId, long delayMillis) throws RemoteException;

    /** Executes a script whose result is a boolean. */
    boolean executeBooleanScript(String instanceId, boolean flag, String script) throws RemoteException;

    /** Changes the status of a host's script threads: the host's cards were blocked or unblocked. */
    void onBlockStatusChange(String hostId, boolean status) throws RemoteException;

    /** Ties a runtime to its host. */
    void setHostId(String hostId, String instanceId) throws RemoteException;

    abstract class CardV8ServiceStub extends Binder implements CardV8Service {
        static final int TRANSACTION_createPage = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerJsRuntime = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_executeVoidJavaScript = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_executeJavaScript = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_executeV8Function = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_executeFunction = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_shutDown = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_executeBooleanScript = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onBlockStatusChange = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setHostId = IBinder.FIRST_CALL_TRANSACTION + 9;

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
                case TRANSACTION_createPage: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String params = data.readString();
                    Uri jsBundlePath = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                    createPage(instanceId, params, jsBundlePath);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerJsRuntime: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    CardV8Listener listener = CardV8Listener.CardV8ListenerStub.asInterface(data.readStrongBinder());
                    int result = registerJsRuntime(instanceId, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_executeVoidJavaScript: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String script = data.readString();
                    executeVoidJavaScript(instanceId, script);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeJavaScript: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String script = data.readString();
                    executeJavaScript(instanceId, script);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeV8Function: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    String function = data.readString();
                    String params = data.readString();
                    executeV8Function(instanceId, function, params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeFunction: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    int functionId = data.readInt();
                    String params = data.readString();
                    executeFunction(instanceId, functionId, params);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shutDown: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    long delayMillis = data.readLong();
                    shutDown(instanceId, delayMillis);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeBooleanScript: {
                    data.enforceInterface(DESCRIPTOR);
                    String instanceId = data.readString();
                    boolean flag = data.readInt() != 0;
                    String script = data.readString();
                    boolean result = executeBooleanScript(instanceId, flag, script);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onBlockStatusChange: {
                    data.enforceInterface(DESCRIPTOR);
                    String hostId = data.readString();
                    boolean status = data.readInt() != 0;
                    onBlockStatusChange(hostId, status);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setHostId: {
                    data.enforceInterface(DESCRIPTOR);
                    String hostId = data.readString();
                    String instanceId = data.readString();
                    setHostId(hostId, instanceId);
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
        public void createPage(String instanceId, String params, Uri jsBundlePath) throws RemoteException {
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
                remote.transact(CardV8ServiceStub.TRANSACTION_createPage, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int registerJsRuntime(String instanceId, CardV8Listener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                remote.transact(CardV8ServiceStub.TRANSACTION_registerJsRuntime, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void executeVoidJavaScript(String instanceId, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_executeVoidJavaScript, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void executeJavaScript(String instanceId, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_executeJavaScript, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void executeV8Function(String instanceId, String function, String params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeString(function);
                data.writeString(params);
                remote.transact(CardV8ServiceStub.TRANSACTION_executeV8Function, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void executeFunction(String instanceId, int functionId, String params) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeInt(functionId);
                data.writeString(params);
                remote.transact(CardV8ServiceStub.TRANSACTION_executeFunction, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void shutDown(String instanceId, long delayMillis) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeLong(delayMillis);
                remote.transact(CardV8ServiceStub.TRANSACTION_shutDown, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean executeBooleanScript(String instanceId, boolean flag, String script) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(instanceId);
                data.writeInt(flag ? 1 : 0);
                data.writeString(script);
                remote.transact(CardV8ServiceStub.TRANSACTION_executeBooleanScript, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void onBlockStatusChange(String hostId, boolean status) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(hostId);
                data.writeInt(status ? 1 : 0);
                remote.transact(CardV8ServiceStub.TRANSACTION_onBlockStatusChange, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void setHostId(String hostId, String instanceId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(hostId);
                data.writeString(instanceId);
                remote.transact(CardV8ServiceStub.TRANSACTION_setHostId, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

    }
}
