package com.vivo.easytransfer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * What the transfer app calls on an app's backup service: backup and restore (plain, async and
 * encrypted), info exchange, and the data pipes.
 */
public interface IEasyBackupRestore extends IInterface {

    boolean backup(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean backupAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) throws RemoteException;

    void cancel() throws RemoteException;

    String getInfo(int cmd) throws RemoteException;

    boolean restore(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsync(IEasyBackupRestoreProgressCallBack callBack) throws RemoteException;

    boolean restoreAsyncWithEncrypt(IEasyBackupRestoreProgressCallBack callBack, int encryptType) throws RemoteException;

    boolean setInfo(int cmd, String data) throws RemoteException;

    boolean getData(ParcelFileDescriptor writePipeFd, IEasyBackupRestoreObserver observer) throws RemoteException;

    boolean setData(ParcelFileDescriptor readPipeFd, IEasyBackupRestoreObserver observer) throws RemoteException;

    /**
     * The service side: unpacks each call from the transfer app and runs it here.
     */
    abstract class Stub extends Binder implements IEasyBackupRestore {
        static final String DESCRIPTOR = "com.vivo.easytransfer.IEasyBackupRestore";
        static final int TRANSACTION_backup = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_backupAsync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_backupAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_restore = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_restoreAsync = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_restoreAsyncWithEncrypt = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setData = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static IEasyBackupRestoreProgressCallBack readCallBack(Parcel data) {
            return IEasyBackupRestoreProgressCallBack.Stub.asInterface(data.readStrongBinder());
        }

        private static IEasyBackupRestoreObserver readObserver(Parcel data) {
            return IEasyBackupRestoreObserver.Stub.asInterface(data.readStrongBinder());
        }

        private static ParcelFileDescriptor readFd(Parcel data) {
            return data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_backup || code > TRANSACTION_setData) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean result;
            switch (code) {
                case TRANSACTION_backup:
                    result = backup(readCallBack(data));
                    break;
                case TRANSACTION_backupAsync:
                    result = backupAsync(readCallBack(data));
                    break;
                case TRANSACTION_backupAsyncWithEncrypt: {
                    IEasyBackupRestoreProgressCallBack callBack = readCallBack(data);
                    result = backupAsyncWithEncrypt(callBack, data.readInt());
                    break;
                }
                case TRANSACTION_cancel:
                    cancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getInfo: {
                    String info = getInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                }
                case TRANSACTION_restore:
                    result = restore(readCallBack(data));
                    break;
                case TRANSACTION_restoreAsync:
                    result = restoreAsync(readCallBack(data));
                    break;
                case TRANSACTION_restoreAsyncWithEncrypt: {
                    IEasyBackupRestoreProgressCallBack callBack = readCallBack(data);
                    result = restoreAsyncWithEncrypt(callBack, data.readInt());
                    break;
                }
                case TRANSACTION_setInfo: {
                    int cmd = data.readInt();
                    result = setInfo(cmd, data.readString());
                    break;
                }
                case TRANSACTION_getData: {
                    ParcelFileDescriptor fd = readFd(data);
                    result = getData(fd, readObserver(data));
                    break;
                }
                default: {
                    ParcelFileDescriptor fd = readFd(data);
                    result = setData(fd, readObserver(data));
                    break;
                }
            }
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }
    }
}
