/*
 * Binder contract for streaming region touches to a client: a MotionEvent per touch, a reset
 * notice, and an enabled-state change. Stub decodes codes 2, 3 and 4 into the matching callback,
 * and Proxy2 encodes them, with each parcel starting with the interface token. The event is
 * preceded by a 1 or 0 presence flag, the reset carries nothing else, and the boolean travels as
 * an int. No call reads a reply, and a false transact status is handed to the default
 * implementation when one is set.
 */
package com.vivo.globalgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

public interface GlobalGestureRegionTouchCallback extends IInterface {
    void onTouchEvent(MotionEvent event) throws RemoteException;

    void onTouchReset() throws RemoteException;

    void onTouchEnabledChanged(boolean enabled) throws RemoteException;

    public static abstract class Stub extends Binder implements GlobalGestureRegionTouchCallback {


        public Stub() {
            this.attachInterface(this, "com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
        }

        public static GlobalGestureRegionTouchCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                // Same-process callers get the registered object directly and skip parceling.
                return iin != null && iin instanceof GlobalGestureRegionTouchCallback?(GlobalGestureRegionTouchCallback)iin:new Proxy2(obj);
            }
        }

        /**
         * Unlike the proxy, the stub is itself the binder, so the object handed to other processes
         * is this instance.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 2:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    MotionEvent event;
                    // Flag 0 maps to a null event; a non-zero flag means a MotionEvent was written
                    // after it.
                    if(0 != data.readInt()) {
                        event = android.view.MotionEvent.CREATOR.createFromParcel(data);
                    } else {
                        event = null;
                    }

                    this.onTouchEvent(event);
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    // Code 3 has no payload beyond the token.
                    this.onTouchReset();
                    return true;
                case 4:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    // Any non-zero int reads as true; the proxy writes exactly 1 for true and 0
                    // for false.
                    this.onTouchEnabledChanged(0 != data.readInt());
                    return true;
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static GlobalGestureRegionTouchCallback getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }

        /**
         * Holds the remote binder and forwards each callback as a transaction whose code matches
         * the stub's switch.
         */
        private static class Proxy2 implements GlobalGestureRegionTouchCallback {
            private IBinder mRemote;
            public static GlobalGestureRegionTouchCallback sDefaultImpl;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onTouchEvent(MotionEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    if(event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The null reply parcel means nothing comes back; only the boolean status is
                    // checked.
                    boolean _status = this.mRemote.transact(2, _data, null, 1);
                    // When delivery fails and a default implementation exists, that implementation
                    // receives the same event locally.
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTouchEvent(event);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onTouchReset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    // Only the token is written, matching the stub's case 3, which reads nothing
                    // more.
                    boolean _status = this.mRemote.transact(3, _data, null, 1);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTouchReset();
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void onTouchEnabledChanged(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureRegionTouchCallback");
                    // Encoded as 1 or 0. For example, enabled=false writes 0, which the stub turns
                    // back into false.
                    _data.writeInt(enabled?1:0);

                    boolean _status = this.mRemote.transact(4, _data, null, 1);
                    if(!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTouchEnabledChanged(enabled);
                    }
                } finally {
                    // Released in finally, so the parcel returns to the pool even if transact
                    // throws.
                    _data.recycle();
                }

            }
        }



    }


}
