// Stand-in for com.evmerel.appstore.assist.IAssistAidlInterface, the AIDL interface of the vendor app
// store's install assistant service (not present here, so nothing binds to it). Stub and Proxy
// follow the usual AIDL shape, with the methods numbered in the order below.
package com.evmerel.appstore.assist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAssistAidlInterface extends IInterface {

    boolean isSecureInstallSupported() throws RemoteException;

    int install(String path, boolean secure) throws RemoteException;

    boolean supportsEncryptedPath() throws RemoteException;

    int silentInstall(String path, boolean encrypted) throws RemoteException;

    abstract class Stub extends Binder implements IAssistAidlInterface {
        static final String DESCRIPTOR = "com.evmerel.appstore.assist.IAssistAidlInterface";
        static final int TRANSACTION_isSecureInstallSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_supportsEncryptedPath = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_silentInstall = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAssistAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAssistAidlInterface) {
                return (IAssistAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_isSecureInstallSupported:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(isSecureInstallSupported() ? 1 : 0);
                    return true;
                case TRANSACTION_install:
                    data.enforceInterface(DESCRIPTOR);
                    int r1 = install(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(r1);
                    return true;
                case TRANSACTION_supportsEncryptedPath:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(supportsEncryptedPath() ? 1 : 0);
                    return true;
                case TRANSACTION_silentInstall:
                    data.enforceInterface(DESCRIPTOR);
                    int r2 = silentInstall(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(r2);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAssistAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private int call(int code, String s, Boolean b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (s != null || b != null) {
                        data.writeString(s);
                        data.writeInt(Boolean.TRUE.equals(b) ? 1 : 0);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSecureInstallSupported() throws RemoteException {
                return call(TRANSACTION_isSecureInstallSupported, null, null) != 0;
            }

            @Override
            public int install(String path, boolean secure) throws RemoteException {
                return call(TRANSACTION_install, path, secure);
            }

            @Override
            public boolean supportsEncryptedPath() throws RemoteException {
                return call(TRANSACTION_supportsEncryptedPath, null, null) != 0;
            }

            @Override
            public int silentInstall(String path, boolean encrypted) throws RemoteException {
                return call(TRANSACTION_silentInstall, path, encrypted);
            }
        }
    }
}
