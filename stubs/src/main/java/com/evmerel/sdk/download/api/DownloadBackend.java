// Stand-in for com.evmerel.sdk.download.api.DownloadBackend of the vendor app store download SDK, which no registry serves. The link to the app store that runs the downloads.
package com.evmerel.sdk.download.api;

import com.evmerel.sdk.core.DataQueryApi;
import com.evmerel.sdk.core.DownloadProgressRegistry;
import com.evmerel.sdk.core.DownloadRequest;
import com.evmerel.sdk.core.StatusRegistry;

public interface DownloadBackend extends DataQueryApi, StatusRegistry, DownloadProgressRegistry {

    void execute(int action, DownloadRequest request);

    void unregister(String packageName);
}
