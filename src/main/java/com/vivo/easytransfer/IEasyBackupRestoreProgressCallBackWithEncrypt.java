package com.vivo.easytransfer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The transfer app's callback of an encrypted backup or restore; its result carries the restore
 * cookie and sign, the package and hash.
 */
public interface IEasyBackupRestoreProgressCallBackWithEncrypt extends IEasyBackupRestoreProgressCallBack {

    void onFinish(int errorCode, String restoreCookie, String restoreSign, String bnrPkg, String bnr2Hash)
            throws RemoteException;

    abstract class Stub extends IEasyBackupRestoreProgressCallBack.Stub
            implements IEasyBackupRestoreProgressCallBackWithEncrypt {
        static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestoreProgressCallBackWithEncrypt";
        static final int TRANSACTION_onFinishEncrypt = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onFinishEncrypt) {
                data.enforceInterface(DESCRIPTOR);
                onFinish(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
