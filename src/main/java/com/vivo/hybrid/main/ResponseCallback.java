package com.vivo.hybrid.main;

import android.os.Bundle;
import android.os.RemoteException;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.aidl.IHybridClient;

/**
 * A registered remote client: answers a request (its json) with a code and a string or a bundle
 * through the client's binder. A dead client is only logged.
 */
public class ResponseCallback {
    private static final String TAG = "ResponseCallback";

    private final String mClientKey;
    private final IHybridClient mClient;
    private final int mVersion;

    public ResponseCallback(String clientKey, IHybridClient client, int version) {
        mClientKey = clientKey;
        mClient = client;
        mVersion = version;
    }

    public String getClientKey() {
        return mClientKey;
    }

    public int getVersion() {
        return mVersion;
    }

    public void notify(String request, int code, String result) {
        try {
            mClient.notifyString(request, code, result);
        } catch (RemoteException | RuntimeException e) {
            Logger.error(TAG, "notify client " + mClientKey + " failed", e);
        }
    }

    public void notify(String request, int code, Bundle result) {
        try {
            mClient.notifyBundle(request, code, result);
        } catch (RemoteException | RuntimeException e) {
            Logger.error(TAG, "notify client " + mClientKey + " failed", e);
        }
    }

    public void callback(String request, int code, String result) {
        notify(request, code, result);
    }

    public void callbacks(String request, int code, Bundle result) {
        notify(request, code, result);
    }

    public void onResponse(String request, int code, String result) {
        notify(request, code, result);
    }

    @Override
    public String toString() {
        return "ResponseCallback{clientKey=" + mClientKey + ", version=" + mVersion + "}";
    }
}
