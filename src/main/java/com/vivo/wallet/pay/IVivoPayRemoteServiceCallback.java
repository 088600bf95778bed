package com.vivo.wallet.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the wallet app's pay service calls back in this app: 1 payEnd (the result JSON),
 * 2 getAppPackageName, 3 getIdentityContent, 4 startActivity, 5 isHideLoadingScreen.
 */
public interface IVivoPayRemoteServiceCallback extends IInterface {
    String DESCRIPTOR = "com.vivo.wallet.pay.IVivoPayRemoteServiceCallback";

    void payEnd(String result) throws RemoteException;

    String getAppPackageName() throws RemoteException;

    String getIdentityContent() throws RemoteException;

    void startActivity(String className, String activityType) throws RemoteException;

    boolean isHideLoadingScreen() throws RemoteException;

    abstract class Stub extends Binder implements IVivoPayRemoteServiceCallback {
        static final int TRANSACTION_payEnd = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAppPackageName = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getIdentityContent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isHideLoadingScreen = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_payEnd || code > TRANSACTION_isHideLoadingScreen) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_payEnd:
                    payEnd(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getAppPackageName:
                    String packageName = getAppPackageName();
                    reply.writeNoException();
                    reply.writeString(packageName);
                    break;
                case TRANSACTION_getIdentityContent:
                    String identity = getIdentityContent();
                    reply.writeNoException();
                    reply.writeString(identity);
                    break;
                case TRANSACTION_startActivity:
                    startActivity(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                default:
                    boolean hide = isHideLoadingScreen();
                    reply.writeNoException();
                    reply.writeInt(hide ? 1 : 0);
                    break;
            }
            return true;
        }
    }
}
