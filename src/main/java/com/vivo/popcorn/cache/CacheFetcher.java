package com.vivo.popcorn.cache;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.io.DataSource;
import com.vivo.popcorn.io.buffer.BufferStream;

import java.io.IOException;
import java.util.Map;

/**
 * Downloads one segment of a cached resource into its file (and an optional sink).
 * DiskBytesFetcher and DiskRangeFetcher each implement every member below under one name.
 */
public interface CacheFetcher {

    void startFetch();

    void stop();

    boolean isStopped();

    boolean isRunning();

    FetchListener getListener();

    void setListener(FetchListener listener);

    /** The options the fetcher works with (see CacheOptions). */
    Map<String, Object> getAttributes();

    void putAttributes(Map<String, Object> attributes);

    void putAttribute(String key, Object value);

    /** The segment asked for. */
    Segment getRequestSegment();

    /** The part of the segment already written. */
    Segment getCachedSegment();

    /** The source being read, null before the fetch opens one. */
    DataSource getDataSource();

    /** Milliseconds since the fetcher last read. */
    long getElapsedTime();

    /** Waits for the fetch to end and frees it. */
    void release() throws IOException;

    /** Sets the segment to fetch and where its bytes also go. */
    void init(Segment segment, BufferStream sink);

    /** Bytes fetched so far. */
    default long getAvailable() {
        Segment fetched = getCachedSegment();
        return fetched != null ? fetched.length() : 0;
    }
}
