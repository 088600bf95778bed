/*
 * Binder contract for nine calls from a client to a gesture service. Every call takes a
 * package-name string first, and some add a version and type, a Bundle, a Region, a flag or a
 * callback binder. Proxy2 writes each call into a parcel as the interface token followed by the
 * arguments in declared order, putting a 1 or 0 flag before any Bundle or Region and passing
 * callbacks as binders. Stub.onTransact reads them back in exactly that order and calls the
 * subclass. Codes 2 to 10 bind each proxy method to one switch case, no call reads a reply, and
 * when transact returns false the call is repeated on the default implementation if one is set.
 */
package com.vivo.globalgesture;

import android.graphics.Region;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GlobalGestureService extends IInterface {
    void addGestureListener(String packageName, int version, int type, Bundle gestureParam, GlobalGestureCallback cb) throws RemoteException;

    void updateGestureParams(String packageName, int type, int newVersion) throws RemoteException;

    void registerRegionCallback(String packageName, Region region, GlobalGestureRegionCallback cb) throws RemoteException;

    void clearRegion(String packageName) throws RemoteException;

    void setRegion(String packageName, Region region) throws RemoteException;

    void removeGestureListener(String packageName) throws RemoteException;

    void registerTouchCallback(String packageName, Region region, boolean information, GlobalGestureRegionTouchCallback cb) throws RemoteException;

    void releaseGesture(String packageName) throws RemoteException;

    void removeRegion(String packageName, Region region) throws RemoteException;

    public static abstract class Stub extends Binder implements GlobalGestureService {

        public Stub() {
            // The descriptor is also the token that every proxy method writes and every case
            // enforces. Changing it on one side alone makes enforceInterface reject the call.
            this.attachInterface(this, "com.vivo.globalgesture.IGlobalGestureService");
        }

        public static GlobalGestureService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.vivo.globalgesture.IGlobalGestureService");
                // Same-process callers get the registered stub itself, so their calls skip
                // parceling. Remote binders are wrapped in a new Proxy2.
                return iin != null && iin instanceof GlobalGestureService?(GlobalGestureService)iin:new Proxy2(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // Reads mirror addGestureListener in Proxy2: the string, version, type, the Bundle
                // flag and Bundle, then the callback binder. Reading out of order would shift
                // every later field.
                case 2: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    int version = data.readInt();
                    int type = data.readInt();
                    Bundle gestureParams;
                    // For example, a proxy given a null Bundle writes 0 here, so gestureParams
                    // stays null instead of a Bundle being read.
                    if(0 != data.readInt()) {
                        gestureParams = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        gestureParams = null;
                    }
                    // A null binder gives a null callback. A binder from this process resolves to
                    // its local stub, and any other binder to a GlobalGestureCallback proxy.
                    GlobalGestureCallback cb = com.vivo.globalgesture.GlobalGestureCallback.Stub.asInterface(data.readStrongBinder());
                    this.addGestureListener(packageName, version, type, gestureParams, cb);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    int type = data.readInt();
                    // The order here is type then newVersion, unlike case 2, which reads version
                    // before type. The proxy writes them in the same order.
                    int newVersion = data.readInt();
                    this.updateGestureParams(packageName, type, newVersion);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    Region region;
                    // Flag 0 means the client passed a null Region, which is forwarded as null.
                    if(0 != data.readInt()) {
                        region = Region.CREATOR.createFromParcel(data);
                    } else {
                        region = null;
                    }
                    // Resolved through GlobalGestureRegionCallback.Stub, so a null binder yields
                    // null and a remote one yields a proxy.
                    GlobalGestureRegionCallback cb = com.vivo.globalgesture.GlobalGestureRegionCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerRegionCallback(packageName, region, cb);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    this.clearRegion(packageName);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    Region region;
                    if(0 != data.readInt()) {
                        region = Region.CREATOR.createFromParcel(data);
                    } else {
                        region = null;
                    }
                    // For example, setRegion with a null Region sends flag 0, and the subclass
                    // receives null.
                    this.setRegion(packageName, region);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    this.removeGestureListener(packageName);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    Region region;
                    if(0 != data.readInt()) {
                        region = Region.CREATOR.createFromParcel(data);
                    } else {
                        region = null;
                    }
                    // The boolean follows the Region and is true for any non-zero int; the proxy
                    // writes 1 or 0.
                    boolean informIfReturn = 0 != data.readInt();
                    // The callback binder comes last, so it must be read after the flag.
                    GlobalGestureRegionTouchCallback cb = com.vivo.globalgesture.GlobalGestureRegionTouchCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerTouchCallback(packageName, region, informIfReturn, cb);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    this.releaseGesture(packageName);
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.vivo.globalgesture.IGlobalGestureService");
                    String packageName = data.readString();
                    Region region;
                    // Same Region decoding as cases 4, 6 and 8.
                    if(0 != data.readInt()) {
                        region = Region.CREATOR.createFromParcel(data);
                    } else {
                        region = null;
                    }
                    this.removeRegion(packageName, region);
                    return true;
                }
                case 1598968902:
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString("com.vivo.globalgesture.IGlobalGestureService");
                    return true;
                default:
                    // Codes outside 2 to 10, other than the descriptor query, fall back to
                    // Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }

        }

        /**
         * Proxies consult this fallback only after transact reports false.
         */
        public static GlobalGestureService getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }


        /**
         * Client-side implementation that keeps no state beyond the remote binder; each method
         * builds, sends and recycles its own parcel.
         */
        private static class Proxy2 implements GlobalGestureService {
            private IBinder mRemote;
            /**
             * Shared by all Proxy2 instances. While it is null, a call whose transact returns
             * false has no further effect.
             */
            public static GlobalGestureService sDefaultImpl;


            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void addGestureListener(String packageName, int version, int type, Bundle gestureParams, GlobalGestureCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    // A null packageName is written as a null string, which readString returns as
                    // null on the other side.
                    _data.writeString(packageName);
                    _data.writeInt(version);
                    _data.writeInt(type);
                    if(gestureParams != null) {
                        _data.writeInt(1);
                        gestureParams.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null callback is written as a null binder, which the stub's asInterface
                    // turns back into null. A non-null callback sends its binder so the receiver
                    // can make calls on it.
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    // Code 2 matches the addGestureListener case. The null reply means nothing is
                    // read back.
                    boolean _status = this.mRemote.transact(2, _data, null, 1);
                    // For example, if transact returns false and a default implementation is set,
                    // addGestureListener runs on it with the same five arguments; otherwise the
                    // call ends here.
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().addGestureListener(packageName, version, type, gestureParams, cb);
                    }
                } finally {
                    // Recycled in finally, so the pooled parcel is released even when transact
                    // throws RemoteException.
                    _data.recycle();
                }

            }

            @Override
            public void updateGestureParams(String packageName, int type, int newVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    // The order type then newVersion must match case 3 in onTransact.
                    _data.writeInt(type);
                    _data.writeInt(newVersion);
                    boolean _status = this.mRemote.transact(3, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().updateGestureParams(packageName, type, newVersion);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerRegionCallback(String packageName, Region region, GlobalGestureRegionCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    // Region and Bundle share one convention: write 1 followed by the object, or 0
                    // alone for null.
                    if(region != null) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    // Code 4 pairs with the registerRegionCallback case.
                    boolean _status = this.mRemote.transact(4, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().registerRegionCallback(packageName, region, cb);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void clearRegion(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    // Calls that take only a package name (codes 5, 7 and 9) send just the token
                    // and that string.
                    boolean _status = this.mRemote.transact(5, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().clearRegion(packageName);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void setRegion(String packageName, Region region) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    if(region != null) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 6 carries the same layout as code 10, so only the code tells setRegion
                    // and removeRegion apart.
                    boolean _status = this.mRemote.transact(6, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().setRegion(packageName, region);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void removeGestureListener(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    // Code 7 pairs with removeGestureListener; the payload is the token and
                    // package name only.
                    boolean _status = this.mRemote.transact(7, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().removeGestureListener(packageName);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void registerTouchCallback(String packageName, Region region, boolean informIfReturn, GlobalGestureRegionTouchCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    if(region != null) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Written between the Region and the callback binder, which is the position
                    // case 8 reads it from.
                    _data.writeInt(informIfReturn?1:0);
                    _data.writeStrongBinder(cb != null?cb.asBinder():null);
                    // Code 8 pairs with registerTouchCallback's case.
                    boolean _status = this.mRemote.transact(8, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().registerTouchCallback(packageName, region, informIfReturn, cb);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void releaseGesture(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    // Code 9 pairs with releaseGesture and carries the same payload as codes 5 and
                    // 7.
                    boolean _status = this.mRemote.transact(9, _data, null, 1);
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().releaseGesture(packageName);
                    }
                } finally {
                    _data.recycle();
                }

            }

            @Override
            public void removeRegion(String packageName, Region region) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.vivo.globalgesture.IGlobalGestureService");
                    _data.writeString(packageName);
                    if(region != null) {
                        _data.writeInt(1);
                        region.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Code 10 must stay distinct from 6, since the two payloads are identical.
                    boolean _status = this.mRemote.transact(10, _data, null, 1);
                    // When delivery fails, the default implementation, if set, gets the same
                    // package name and Region.
                    if(!_status && GlobalGestureService.Stub.getDefaultImpl() != null) {
                        GlobalGestureService.Stub.getDefaultImpl().removeRegion(packageName, region);
                    }

                } finally {
                    _data.recycle();
                }

            }
        }
    }



}
