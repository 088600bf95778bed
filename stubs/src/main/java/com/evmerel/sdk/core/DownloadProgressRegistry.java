// Stand-in for com.evmerel.sdk.core.DownloadProgressRegistry of the vendor app store download SDK, which no registry serves. Progress listeners of packages.
package com.evmerel.sdk.core;

public interface DownloadProgressRegistry {

    interface ProgressListener {
        void onPackageStatusChange(int status, DownloadProgress progress);
    }

    /** flag 1 registers the listener, 0 removes it. */
    void registerProgress(String packageName, ProgressListener listener, int flag);
}
