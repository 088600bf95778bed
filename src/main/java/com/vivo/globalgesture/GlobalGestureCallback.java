/*
 * Binder contract through which gesture start, update and end notifications, each carrying an
 * optional Bundle, pass between processes. Stub receives transactions and dispatches them to a
 * subclass. asInterface returns the local object when the binder lives in the same process, or
 * wraps a remote binder in Proxy2, which marshals each call into a parcel. Proxy and stub must
 * agree on the codes (2 start, 3 update, 4 end) and on the layout: interface token, then an int
 * presence flag, then the Bundle when the flag is 1. No call reads a reply.
 */
package com.vivo.globalgesture;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GlobalGestureCallback extends IInterface {
    void onGestureStart(Bundle gestureParams) throws RemoteException;

    void onGestureUpdate(Bundle gestureParams) throws RemoteException;

    void onGestureEnd(Bundle gestureParams) throws RemoteException;

    /**
     * Concrete subclasses implement the three callbacks and also asBinder, which this Stub leaves
     * to them.
     */
    public static abstract class Stub extends Binder implements GlobalGestureCallback {
        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process finds it and skips marshalling.
            this.attachInterface(this, "com.vivo.globalgesture.IGlobalGestureCallback");
        }

        public static GlobalGestureCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.globalgesture.IGlobalGestureCallback");
                // A local object is used directly. Any other binder, including one from another
                // process, is wrapped in a new Proxy2 on every call.
                return iin != null && iin instanceof GlobalGestureCallback ? (GlobalGestureCallback)iin : new Proxy2(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 2:
                    // Rejects a parcel whose interface token differs from this descriptor, before
                    // any field is read.
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureCallback");
                    Bundle startParams;
                    // This is the flag written by the proxy. 0 means the caller passed null, so
                    // null is forwarded; any other value means a Bundle follows in the parcel.
                    if(0 != data.readInt()) {
                        startParams = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        startParams = null;
                    }
                    this.onGestureStart(startParams);

                    return true;
                case 3:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureCallback");
                    Bundle updateParams;
                    if(0 != data.readInt()) {
                        updateParams = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        updateParams = null;
                    }
                    this.onGestureUpdate(updateParams);
                    return true;
                case 4:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureCallback");
                    Bundle endParams;
                    if(0 != data.readInt()) {
                        endParams = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        endParams = null;
                    }
                    this.onGestureEnd(endParams);
                    return true;
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.vivo.globalgesture.IGlobalGestureCallback");
                    return true;
                default:
                    // Codes this stub does not know go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy2 implements GlobalGestureCallback {
            private IBinder mRemote;
            /**
             * Fallback consulted only when transact returns false. While it is null, such a call
             * has no further effect.
             */
            public static GlobalGestureCallback sDefaultImpl;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onGestureStart(Bundle gestureParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureCallback");
                    if(gestureParams != null) {
                        _data.writeInt(1);
                        gestureParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The reply parcel is null, so nothing is read back; only transact's boolean
                    // status is checked.
                    boolean _status = this.mRemote.transact(2, _data, null, 1);
                    // On a false status, the same call with the original Bundle is repeated on the
                    // default implementation, if one is set.
                    if(!_status && GlobalGestureCallback.Stub.getDefaultImpl() != null) {
                        GlobalGestureCallback.Stub.getDefaultImpl().onGestureStart(gestureParams);
                    }
                } finally {
                    // Returns the parcel to the pool even when writing or transact throws.
                    _data.recycle();
                }

            }

            @Override
            public void onGestureUpdate(Bundle gestureParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureCallback");
                    if(gestureParams != null) {
                        _data.writeInt(1);
                        gestureParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 3 must match the onGestureUpdate case in onTransact.
                    boolean _status = this.mRemote.transact(3, _data, null, 1);
                    if(!_status && GlobalGestureCallback.Stub.getDefaultImpl() != null) {
                        GlobalGestureCallback.Stub.getDefaultImpl().onGestureUpdate(gestureParams);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onGestureEnd(Bundle gestureParams) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureCallback");
                    if(gestureParams != null) {
                        _data.writeInt(1);
                        gestureParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 4 pairs with the onGestureEnd case in onTransact.
                    boolean _status = this.mRemote.transact(4, _data, null, 1);
                    if(!_status && GlobalGestureCallback.Stub.getDefaultImpl() != null) {
                        GlobalGestureCallback.Stub.getDefaultImpl().onGestureEnd(gestureParams);
                    }
                } finally {
                    _data.recycle();
                }

            }
        }

        /**
         * Reads the fallback that the proxies consult after a failed transact.
         */
        public static GlobalGestureCallback getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }
    }


}
