/*
 * Defines a binder callback with four download events, each keyed by URL. The receiving side
 * subclasses DownloadCallbackStub, whose onTransact unpacks each call and invokes the matching
 * method. The sending side gets a DownloadCallback from asInterface: the local object when it
 * lives in the same process, otherwise a proxy that parcels each call and blocks until the
 * receiver returns. Both sides must agree on the descriptor and on the transaction codes.
 */
package com.vivo.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Customized downloads provide callback interfaces
 */
public interface DownloadCallback extends IInterface{

    /**
     * Download start callback.
     * @param url download address
     * @throws RemoteException RPC exception
     */
    void onStart(String url) throws RemoteException;

    /**
     * Download pauses callback.
     * @param url download address
     * @throws RemoteException RPC exception
     */
    void onPause(String url) throws RemoteException;

    /**
     * Download complete callback.
     * @param url download address
     * @throws RemoteException RPC exception
     */
    void onComplete(String url) throws RemoteException;

    /**
     * Download failure callback.
     * @param url download address
     * @throws RemoteException RPC exception
     */
    void onFailure(String url) throws RemoteException;

    /**
     * Download callback service implementation.
     */
    abstract class DownloadCallbackStub extends Binder implements DownloadCallback {

        /**
         * The proxy writes this as the interface token and onTransact checks it with
         * enforceInterface. If the peer's string differs in any character, every call fails with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "com.vivo.client.download.IDownloadCallBack";

        /**
         * Codes run in declaration order, from onStart at FIRST_CALL_TRANSACTION to onFailure at
         * FIRST_CALL_TRANSACTION + 3. Reordering them changes the numbering that both processes
         * must share.
         */
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onPause = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 3;

        public DownloadCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. When obj is a stub in this process, queryLocalInterface finds
         * the object attached in the constructor, so calls skip parcelling. A remote binder gets a
         * new proxy on each call.
         */
        public static DownloadCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DownloadCallback) {
                return (DownloadCallback) iin;
            }
            return new DownloadCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Answers the framework's descriptor query with DESCRIPTOR; no interface token is
                // read for this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onStart: {
                    // Throws SecurityException before the url is read if the token the proxy wrote
                    // differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    onStart(url);
                    // Marks success, so the proxy's readException returns normally. If onStart
                    // throws, this write is skipped.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onPause: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    onPause(url);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    onComplete(url);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    onFailure(url);
                    reply.writeNoException();
                    return true;
                }

            }

            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle, so the proxy's transact reports the call as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy for a remote download callback.
         */
        private static class DownloadCallbackProxy implements DownloadCallback {

            private IBinder remote;

            DownloadCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart(String url) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, whether transact
                // succeeds, falls back to the default or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Flags 0 makes this a blocking two-way call: the calling thread waits until
                    // the receiver's onStart returns.
                    boolean _status = remote.transact(TRANSACTION_onStart, _data,
                            _reply, 0);
                    // false means the remote did not handle the code. Only then, and only if
                    // sDefaultImpl has been set, the call runs on that local default instead and
                    // the reply parcel is not read.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStart(url);
                        return;
                    }
                    // Rethrows an exception the stub wrote into the reply; after writeNoException
                    // it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPause(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Same sequence as onStart, with the pause code; the other two proxy methods
                    // differ only in their code as well.
                    boolean _status = remote.transact(TRANSACTION_onPause, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPause(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onComplete(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    boolean _status = remote.transact(TRANSACTION_onComplete, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onComplete(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFailure(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    boolean _status = remote.transact(TRANSACTION_onFailure, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFailure(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The fallback used only when transact returns false. All proxies share it, and it is
             * null unless assigned.
             */
            public static DownloadCallback sDefaultImpl;
        }

        /**
         * Returns the shared fallback that every proxy method checks; null until assigned.
         */
        public static DownloadCallback getDefaultImpl() {
            return DownloadCallbackProxy.sDefaultImpl;
        }
    }
}
