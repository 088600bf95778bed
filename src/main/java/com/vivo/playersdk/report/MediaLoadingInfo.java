package com.vivo.playersdk.report;

/**
 * Timings of one playback's loading, in milliseconds since the epoch (0 = not reached yet).
 */
public class MediaLoadingInfo {
    public long openTime;
    public long bufferingStartTime;
    public long renderStartTime;
    public int errorCount;

    public MediaLoadingInfo copy() {
        MediaLoadingInfo info = new MediaLoadingInfo();
        info.openTime = openTime;
        info.bufferingStartTime = bufferingStartTime;
        info.renderStartTime = renderStartTime;
        info.errorCount = errorCount;
        return info;
    }
}
