package com.vivo.easytransfer.chunk;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * How an async or encrypted backup or restore plugin reports. It reaches the plugin inside a
 * Bundle in this process and is never written to a parcel.
 */
public abstract class ProgressCallBackWithEncrypt implements Parcelable {

    public abstract void onProgress(long processed) throws RemoteException;

    public abstract void onFinish(int errorCode, String restoreCookie, String restoreSign, String bnrPkg, String bnr2Hash);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        throw new UnsupportedOperationException("ProgressCallBackWithEncrypt stays in its process");
    }
}
