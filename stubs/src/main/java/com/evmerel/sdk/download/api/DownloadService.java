// Stand-in for com.evmerel.sdk.download.api.DownloadService of the vendor app store download SDK, which no registry serves. The download service API.
package com.evmerel.sdk.download.api;

import android.os.Handler;

import com.evmerel.sdk.core.DownloadRequest;

public interface DownloadService {

    int downloadApp(DownloadRequest request, Handler handler);

    void supportDownload(Handler handler, DataCallback dataCallback);

    void unregisterStatusCallback(String packageName, Handler handler);

    void registerStatusCallback(String packageName, Handler handler, StatusCallback statusCallback);

    void requestDownloadProgress(String packageName, Handler handler, DataCallback dataCallback);

    void requestDownloadStatus(String packageName, Handler handler, DataCallback dataCallback);
}
