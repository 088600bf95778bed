package com.vivo.popcorn.export.settings;

/**
 * Settings of block-by-block (range) fetching: its timeouts (ms) and block size (bytes).
 */
public class RangeFetchConfig {
    private final boolean useRangeFetcher;
    private final long readTimeOut;
    private final long connTimeout;
    private final int downloadBlockSize;

    public RangeFetchConfig(boolean useRangeFetcher, long readTimeOut, long connTimeout, int downloadBlockSize) {
        this.useRangeFetcher = useRangeFetcher;
        this.readTimeOut = readTimeOut;
        this.connTimeout = connTimeout;
        this.downloadBlockSize = downloadBlockSize;
    }

    public boolean useRangeFetcher() {
        return useRangeFetcher;
    }

    public long readTimeOut() {
        return readTimeOut;
    }

    public long connTimeout() {
        return connTimeout;
    }

    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }
}
