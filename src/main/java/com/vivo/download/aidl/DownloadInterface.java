/*
 * Defines a binder interface for starting, pausing, cancelling and deleting downloads by URL and
 * for registering DownloadCallback listeners. It uses the same stub, proxy and descriptor scheme
 * as DownloadCallback. A client calls asInterface on the service binder and gets either the
 * service object itself or a proxy. Proxy methods parcel their arguments and block on transact;
 * the stub's onTransact reads them back in the same order and calls the subclass. Callback
 * arguments travel as binders and are turned back into DownloadCallback objects, so the service
 * can report events across processes.
 */
package com.vivo.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Customized downloads provide the general download interfaces.
 */
public interface DownloadInterface extends IInterface{

    /**
     * Initiate a download.
     * @param url Download address
     * @throws RemoteException RPC exception
     */
    void startDownload(String url) throws RemoteException;

    /**
     * Pause downloads.
     * @param url Download address.
     * @throws RemoteException RPC exception
     */
    void pauseDownload(String url) throws RemoteException;

    /**
     * Initiate a download into the specified directory.
     * @param url Download address.
     * @param dstPath Downloaded files are stored in directory.
     * @throws RemoteException RPC exception
     */
    void startDownloadTo(String url, String dstPath) throws RemoteException;

    /**
     * Cancel download.
     * @param url Download address.
     * @throws RemoteException RPC exception
     */
    void cancelDownload(String url) throws RemoteException;

    /**
     * Delete download.
     * @param url Download address.
     * @throws RemoteException RPC exception
     */
    void deleteDownload(String url) throws RemoteException;

    /**
     * Download register callbacks.
     * @param downloadCallback callback
     * @throws RemoteException RPC exception
     */
    void registerCallback(DownloadCallback downloadCallback) throws RemoteException;

    /**
     * Remove download callbacks.
     * @param downloadCallback callback
     * @throws RemoteException RPC exception
     */
    void unregisterCallback(DownloadCallback downloadCallback) throws RemoteException;

    /**
     * Download interface service.
     */
    abstract class DownloadInterfaceStub extends Binder implements DownloadInterface{

        /**
         * Separate from the callback's descriptor. The proxy writes it as the token and every
         * onTransact branch except the descriptor query enforces it, so both processes must hold
         * the identical string.
         */
        private static final String DESCRIPTOR = "com.vivo.client.download.IDownloadInterface";

        /**
         * Seven codes, FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 6, in method order;
         * for example startDownloadTo is FIRST_CALL_TRANSACTION + 2. Both processes must use the
         * same numbering, or a call runs the wrong method.
         */
        static final int TRANSACTION_startDownload = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_pauseDownload = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_startDownloadTo = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_cancelDownload = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_deleteDownload = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * attachInterface lets asInterface return this object directly to callers in the same
         * process. Unlike DownloadCallbackStub, this class does not implement asBinder, so each
         * concrete subclass must supply it.
         */
        public DownloadInterfaceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a stub in this process is returned as itself with no
         * parcelling. Any other binder is wrapped in a new proxy on each call.
         */
        public static DownloadInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DownloadInterface) {
                return (DownloadInterface) iin;
            }
            return new DownloadInterfaceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {

                // Replies with DESCRIPTOR without reading a token, for the framework's descriptor
                // query.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_startDownload: {
                    // Rejects the call with SecurityException before reading the url if the
                    // caller's token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    startDownload(url);
                    // Tells the proxy's readException the call succeeded; an exception from
                    // startDownload skips this write.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pauseDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    pauseDownload(url);
                    reply.writeNoException();
                    return true;
                }

                // Arguments are read in the order the proxy wrote them, url then dstPath. Swapping
                // the order on one side only would silently swap the two values.
                case TRANSACTION_startDownloadTo: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    String dstPath = data.readString();
                    startDownloadTo(url, dstPath);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    cancelDownload(url);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_deleteDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    String url = data.readString();
                    deleteDownload(url);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder yields a null callback. A callback in this process comes back
                    // as the same object; a remote one comes back as a new proxy on each call. So
                    // register and unregister for the same remote callback receive different
                    // objects, which only their asBinder() values tie together.
                    DownloadCallback downloadCallback = DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder());
                    registerCallback(downloadCallback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Converted the same way as in registerCallback, so the object passed to
                    // unregisterCallback is not the one registered for a remote callback; compare
                    // asBinder() values to match them.
                    DownloadCallback downloadCallback = DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder());
                    unregisterCallback(downloadCallback);
                    reply.writeNoException();
                    return true;
                }

            }

            // Codes this interface does not define go to Binder.onTransact, and for codes Binder
            // does not handle the proxy sees false.
            return super.onTransact(code, data, reply, flags);
        }

        private static class DownloadInterfaceProxy implements DownloadInterface {

            DownloadInterfaceProxy(IBinder remote) {
                this.remote = remote;
            }

            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startDownload(String url) throws RemoteException {
                // Parcels come from the pool and are recycled in the finally block on every exit
                // path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Flags 0 makes this a two-way call that blocks the calling thread until the
                    // service's startDownload returns.
                    boolean _status = remote.transact(TRANSACTION_startDownload, _data,
                            _reply, 0);
                    // A false status means the remote did not handle the code. The call is then
                    // rerouted to sDefaultImpl if one is set; otherwise it falls through to
                    // readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startDownload(url);
                        return;
                    }
                    // Rethrows any exception the stub reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseDownload(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Same steps as startDownload, with the pause code.
                    boolean _status = remote.transact(TRANSACTION_pauseDownload, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().pauseDownload(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startDownloadTo(String url, String dstPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Written in the order onTransact reads them: url, then dstPath.
                    _data.writeString(dstPath);
                    boolean _status = remote.transact(TRANSACTION_startDownloadTo, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startDownloadTo(url, dstPath);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelDownload(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Same steps as startDownload, with the cancel code.
                    boolean _status = remote.transact(TRANSACTION_cancelDownload, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cancelDownload(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteDownload(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // Same steps as startDownload, with the delete code.
                    boolean _status = remote.transact(TRANSACTION_deleteDownload, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().deleteDownload(url);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, or null when there is no callback. A
                    // DownloadCallbackStub passes itself, so the service can call back into this
                    // process.
                    _data.writeStrongBinder((downloadCallback != null) ? downloadCallback.asBinder() : null);
                    boolean _status = remote.transact(TRANSACTION_registerCallback, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(downloadCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Must send the same binder that was registered, since the receiving side can
                    // match the two only through their binders.
                    _data.writeStrongBinder((downloadCallback != null) ? downloadCallback.asBinder() : null);
                    boolean _status = remote.transact(TRANSACTION_unregisterCallback, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(downloadCallback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The fallback used only when transact returns false. Every proxy shares it, and it is
             * null unless assigned.
             */
            public static DownloadInterface sDefaultImpl;
        }

        /**
         * Returns the shared fallback that every proxy method checks; null until assigned.
         */
        public static DownloadInterface getDefaultImpl() {
            return DownloadInterfaceProxy.sDefaultImpl;
        }
    }
}
