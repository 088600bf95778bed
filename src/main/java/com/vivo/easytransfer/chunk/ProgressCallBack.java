package com.vivo.easytransfer.chunk;

import android.os.RemoteException;

/**
 * How a backup or restore plugin reports: start, progress, and the result (0 success).
 */
public abstract class ProgressCallBack {

    public void onStart(int code) {
    }

    public abstract void onProgress(long processed) throws RemoteException;

    /**
     * Progress as items done of a total; reported on as the items done.
     */
    public void onProgressCount(long total, long current) {
        try {
            onProgress(current);
        } catch (RemoteException e) {
            onFinish(-1);
        }
    }

    public abstract void onFinish(int result);
}
