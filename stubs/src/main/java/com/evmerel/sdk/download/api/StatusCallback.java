// Stand-in for com.evmerel.sdk.download.api.StatusCallback of the vendor app store download SDK, which no registry serves. Told the status and progress of a package.
package com.evmerel.sdk.download.api;

import com.evmerel.sdk.core.DownloadProgress;

public interface StatusCallback {
    void onStatusChange(String packageName, int status);

    void onStatusChange(String packageName, int status, String errorResult);

    void onPackageStatusChange(int status, DownloadProgress progress);
}
