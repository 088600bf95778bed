/*
 * Binder interface with two calls, a notification with no result and a string query, usable across
 * processes. RewardCallbackStub is the receiving side: onTransact checks the interface token, then
 * sends code 1 to notifyReward and code 2 to getRewardInfo. RewardCallbackProxy is the calling
 * side, writing the same token and codes into Parcels sent through the remote IBinder. asInterface
 * chooses between them, so a caller in the same process skips Parcel marshalling.
 */
package com.vivo.mobilead.unified.base.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRewardCallback extends IInterface {

    void notifyReward() throws RemoteException;

    String getRewardInfo() throws RemoteException;

    public static abstract class RewardCallbackStub extends Binder implements IRewardCallback {

        public RewardCallbackStub() {
            // Registering the descriptor lets queryLocalInterface return this object when
            // asInterface runs in the same process.
            this.attachInterface(this, "com.vivo.mobilead.unified.base.callback.IRewardCallback");
        }

        public static IRewardCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.vivo.mobilead.unified.base.callback.IRewardCallback");
                // A local object is returned as is and any other binder is wrapped in a proxy, so
                // only a null binder yields null.
                return iInterface != null && iInterface instanceof IRewardCallback ? (IRewardCallback) iInterface : new RewardCallbackProxy(iBinder);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 are the user transaction range; for these the token written
            // by writeInterfaceToken must match, or enforceInterface throws.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vivo.mobilead.unified.base.callback.IRewardCallback");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.vivo.mobilead.unified.base.callback.IRewardCallback");
                    return true;
                }
                // notifyReward
                case 1: {
                    notifyReward();
                    // writeNoException must come before any result, because the proxy calls
                    // readException before it reads the string.
                    reply.writeNoException();
                    return true;
                }
                // getRewardInfo
                case 2: {
                    String s = getRewardInfo();
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                }
                default:
                    // Other codes go to Binder, which handles the system transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class RewardCallbackProxy implements IRewardCallback {

            private IBinder remote;

            RewardCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notifyReward() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.vivo.mobilead.unified.base.callback.IRewardCallback");
                    // Code 1 must match case 1 in onTransact; flags 0 makes a blocking call that
                    // waits for the reply.
                    this.remote.transact(1, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    // Both Parcels are recycled even when transact or readException throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public String getRewardInfo() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                String string = null;
                try {
                    parcel.writeInterfaceToken("com.vivo.mobilead.unified.base.callback.IRewardCallback");
                    this.remote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    string = parcel2.readString();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                return string;
            }
        }
    }
}
