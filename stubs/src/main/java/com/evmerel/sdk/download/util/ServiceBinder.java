// Stand-in for com.evmerel.sdk.download.util.ServiceBinder of the vendor app store download SDK, which no registry serves. The connection to the app store's download service. No app
// store runs here: init and every bind answer code 2 ("not connected") and nothing is ever bound.
package com.evmerel.sdk.download.util;

import android.content.Context;

import com.evmerel.sdk.download.api.DownloadBackend;
import com.evmerel.sdk.download.api.InitCallback;
import com.evmerel.sdk.download.api.ServiceConnectCallback;
import com.evmerel.sdk.download.backend.LocalDownloadBackend;

public class ServiceBinder {

    public static final int CONNECTED = 1;
    public static final int NOT_CONNECTED = 2;

    private static final ServiceBinder sInstance = new ServiceBinder();

    private String targetPackage;
    private DownloadBackend backend = new LocalDownloadBackend(null);

    public static ServiceBinder getInstance() {
        return sInstance;
    }

    public void init(String targetPackage, InitCallback callback) {
        this.targetPackage = targetPackage;
        if (callback != null) {
            callback.onInitResult(NOT_CONNECTED, "app store not available");
        }
    }

    public void bindService(Context context, ServiceConnectCallback callback) {
        if (context != null) {
            backend = new LocalDownloadBackend(context);
        }
        if (callback != null) {
            callback.onConnectResult(NOT_CONNECTED, "app store not available");
        }
    }

    public boolean isServiceBound() {
        return false;
    }

    public DownloadBackend getBackend() {
        return backend;
    }
}
