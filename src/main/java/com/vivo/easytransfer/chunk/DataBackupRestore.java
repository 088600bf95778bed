package com.vivo.easytransfer.chunk;

import android.content.Context;
import android.os.Bundle;

/**
 * An app's backup and restore plugin, named in its transfer service's meta-data. onInit gets the
 * operation mode; the async forms get their ProgressCallBackWithEncrypt in the Bundle under
 * "encrypt_callback" or "encrypt_callback_v1" (with "encrypt_mode"). A plugin that does not do
 * an operation answers false.
 */
public abstract class DataBackupRestore {
    public static final int OP_GET_INFO = 0;
    public static final int OP_SET_INFO = 1;
    public static final int OP_BACKUP = 2;
    public static final int OP_RESTORE = 3;
    public static final int OP_READ = 4;
    public static final int OP_WRITE = 5;
    public static final int OP_BACKUP_CMD_ASYNC = 6;
    public static final int OP_RESTORE_CMD_ASYNC = 7;
    public static final int OP_BACKUP_CMD_ASYNC_ENCRYPT = 8;
    public static final int OP_RESTORE_CMD_ASYNC_ENCRYPT = 9;

    public abstract boolean onInit(Context context, int mode);

    /**
     * A type the plugin does not answer has no info: null, as the binder answers when init fails.
     */
    public String getInfo(int type) {
        return null;
    }

    public abstract boolean setInfo(int type, String info);

    /**
     * Fills the buffer with the next backup bytes; -1 at the end.
     */
    public abstract int onRead(byte[] buffer);

    public abstract void onWrite(byte[] data, int offset, int size);

    public abstract void onReadFinish(int code);

    public abstract void onWriteFinish(int code);

    public abstract void onClose();

    public abstract boolean onBackup(ProgressCallBack callBack);

    public abstract boolean onRestore(ProgressCallBack callBack);

    public void onCancel() {
        onClose();
    }

    public boolean onBackupAsync(Bundle callBack) {
        return false;
    }

    public boolean onRestoreAsync(Bundle callBack) {
        return false;
    }

    public boolean onBackupAsyncWithEncrypt(Bundle callBack) {
        return false;
    }

    public boolean onRestoreAsyncWithEncrypt(Bundle callBack) {
        return false;
    }
}
