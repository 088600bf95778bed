/*
 * Binder contract that delivers a single touch callback, onRegionTouch, carrying an optional
 * MotionEvent across processes. Stub.onTransact unpacks code 2 and calls the subclass. Proxy2
 * packs the same layout on the client side: the interface token, an int flag of 1 or 0, then the
 * MotionEvent when present. The proxy asks for no reply. When transact returns false, it repeats
 * the call on the default implementation if one is set.
 */
package com.vivo.globalgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;

public interface GlobalGestureRegionCallback extends IInterface {
    void onRegionTouch(MotionEvent motionEvent) throws RemoteException;

    public static abstract class Stub extends Binder implements GlobalGestureRegionCallback {

        public Stub() {
            // The descriptor must equal the token the proxy writes, or enforceInterface on the
            // receiving side rejects the call.
            this.attachInterface(this, "com.vivo.globalgesture.IGlobalGestureRegionCallback");
        }

        public static GlobalGestureRegionCallback asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.globalgesture.IGlobalGestureRegionCallback");
                // Returns the same-process object when attachInterface has registered it;
                // otherwise returns a fresh proxy around obj.
                return iin != null && iin instanceof GlobalGestureRegionCallback?(GlobalGestureRegionCallback)iin:new Proxy2(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 2:
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureRegionCallback");
                    MotionEvent motionEvent;
                    // A 0 flag means the sender passed null, and null reaches onRegionTouch
                    // unchanged.
                    if(0 != data.readInt()) {
                        motionEvent = android.view.MotionEvent.CREATOR.createFromParcel(data);
                    } else {
                        motionEvent = null;
                    }
                    this.onRegionTouch(motionEvent);
                    return true;
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.vivo.globalgesture.IGlobalGestureRegionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static GlobalGestureRegionCallback getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }


        private static class Proxy2 implements GlobalGestureRegionCallback {
            private IBinder mRemote;
            /**
             * Only read through Stub.getDefaultImpl. While it is null, a call whose transact
             * returns false has no further effect.
             */
            public static GlobalGestureRegionCallback sDefaultImpl;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onRegionTouch(MotionEvent motionEvent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureRegionCallback");
                    if(motionEvent != null) {
                        _data.writeInt(1);
                        motionEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 2 pairs with the case in onTransact. The null reply means no result is
                    // read back.
                    boolean _status = this.mRemote.transact(2, _data, null, 1);
                    if(!_status && GlobalGestureRegionCallback.Stub.getDefaultImpl() != null) {
                        GlobalGestureRegionCallback.Stub.getDefaultImpl().onRegionTouch(motionEvent);
                    }
                } finally {
                    // Recycled in finally, so the pooled parcel is released whether or not
                    // transact throws.
                    _data.recycle();
                }

            }
        }


    }

}
