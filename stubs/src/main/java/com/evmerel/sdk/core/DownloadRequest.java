// Stand-in for com.evmerel.sdk.core.DownloadRequest of the vendor app store download SDK, which no registry serves. A download request for the app store.
package com.evmerel.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class DownloadRequest {

    public String packageName;
    public final Map<String, String> extras = new HashMap<>();

    public DownloadRequest() {
    }

    public DownloadRequest(String packageName) {
        this.packageName = packageName;
    }
}
