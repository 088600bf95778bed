// Stand-in for com.evmerel.sdk.core.DownloadProgress of the vendor app store download SDK, which no registry serves. The progress of a download.
package com.evmerel.sdk.core;

public class DownloadProgress {

    public long currentBytes;
    public long totalBytes;
    public int progress;
}
