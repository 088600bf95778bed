package com.vivo.popcorn.export.settings;

/**
 * How long a paused playback's connection is kept open (ms) and how many times in a row it may
 * fail to be.
 */
public class KeepAliveSettings {
    private final int maxKeepAliveCount;
    private final long keepAliveTimeout;

    public KeepAliveSettings(int maxKeepAliveCount, long keepAliveTimeout) {
        this.maxKeepAliveCount = maxKeepAliveCount;
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public int maxKeepAliveCount() {
        return maxKeepAliveCount;
    }

    public long keepAliveTimeout() {
        return keepAliveTimeout;
    }
}
