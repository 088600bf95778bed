/*
 * Client side of a Binder interface that asks a remote service for an OAID string and whether it
 * is supported. asInterface returns a same-process implementation directly when the binder has
 * one. Otherwise it wraps the binder in Proxy2, which marshals each call into a Parcel
 * transaction. When a transaction is not handled and a default implementation has been set, the
 * proxy answers from that instead.
 */
package com.vivo.ad.mobilead;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidInterface extends IInterface {
    String getOAID() throws RemoteException;

    boolean isSupport() throws RemoteException;


    static abstract class Stub extends Binder implements OaidInterface {
        public static OaidInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryInterface = binder.queryLocalInterface("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            // A non-null local object that implements the interface needs no parceling; any other
            // case, including a remote binder, gets a proxy.
            if (queryInterface == null || !(queryInterface instanceof OaidInterface)) {
                return new Proxy2(binder);
            }
            return (OaidInterface) queryInterface;
        }

        public static OaidInterface getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        private static class Proxy2 implements OaidInterface {
            /**
             * Shared by every proxy; read only when transact returns false.
             */
            public static OaidInterface defaultImpl;
            private IBinder remote;

            Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOAID() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must come first so the receiving side can check the descriptor
                    // before reading the call.
                    obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    if (!this.remote.transact(3, obtain, obtain2, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().getOAID();
                    }
                    // Rethrows any exception the remote side wrote into the reply before the
                    // result is read.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    // Both parcels are recycled on every exit, including the early
                    // default-implementation return and thrown exceptions.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean isSupport() throws RemoteException {
                boolean z = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    if (!this.remote.transact(1, obtain, obtain2, 0) && getDefaultImpl() != null) {
                        return getDefaultImpl().isSupport();
                    }
                    obtain2.readException();
                    // The result travels as an int; any nonzero value means true.
                    if (obtain2.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
