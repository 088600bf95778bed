// Stand-in for com.evmerel.sdk.download.backend.LocalDownloadBackend of the vendor app store download SDK, which no registry serves. No app store runs here: queries answer nothing
// supported (an empty JSON object), downloads are refused, listeners are kept and never told.
package com.evmerel.sdk.download.backend;

import android.content.Context;

import com.evmerel.sdk.core.DownloadRequest;
import com.evmerel.sdk.download.api.DownloadBackend;
import com.evmerel.sdk.download.util.AppLogger;

public class LocalDownloadBackend implements DownloadBackend {

    private final Context context;

    public LocalDownloadBackend(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void query(int dataType, String value, DataResponseListener listener) {
        if (listener != null) {
            listener.onDataResponse(dataType, "{}");
        }
    }

    @Override
    public void registerStatus(String packageName, StatusListener listener, int flag) {
    }

    @Override
    public void registerProgress(String packageName, ProgressListener listener, int flag) {
    }

    @Override
    public void execute(int action, DownloadRequest request) {
        AppLogger.error("LocalDownloadBackend", "no app store: download refused");
    }

    @Override
    public void unregister(String packageName) {
    }
}
