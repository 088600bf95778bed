// Stand-in for com.evmerel.sdk.download.api.InitCallback of the vendor app store download SDK, which no registry serves. Told the result of init (1 = ready).
package com.evmerel.sdk.download.api;

public interface InitCallback {
    void onInitResult(int code, String msg);
}
