// Stand-in for com.evmerel.sdk.download.api.ServiceConnectCallback of the vendor app store download SDK, which no registry serves. Told the result of connecting to the app store (1 = connected).
package com.evmerel.sdk.download.api;

public interface ServiceConnectCallback {
    void onConnectResult(int code, String msg);
}
