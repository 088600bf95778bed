package com.vivo.popcorn.cache;

import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.io.DataSource;
import com.vivo.popcorn.io.buffer.BufferStream;

import java.io.IOException;
import java.util.Map;

/**
 * Downloads one segment of a cached resource into its file (and an optional sink).
 * DiskBytesFetcher and DiskRangeFetcher name several members differently; each pair below is one
 * member under both names, and a fetcher implements one name of each pair.
 */
public interface CacheFetcher {

    void startFetch();

    void stop();

    boolean isStopped();

    boolean isRunning();

    FetchListener getListener();

    void setListener(FetchListener listener);

    /** The options the fetcher works with (see CacheOptions). */
    default Map<String, Object> getExtras() {
        return getAttributes();
    }

    default Map<String, Object> getAttributes() {
        return getExtras();
    }

    default void putExtras(Map<String, Object> extras) {
        putAttributes(extras);
    }

    default void putAttributes(Map<String, Object> attributes) {
        putExtras(attributes);
    }

    default void setExtra(String key, Object value) {
        putAttribute(key, value);
    }

    default void putAttribute(String key, Object value) {
        setExtra(key, value);
    }

    /** The segment asked for. */
    default Segment getSegment() {
        return getRequestSegment();
    }

    default Segment getRequestSegment() {
        return getSegment();
    }

    /** The part of the segment already written. */
    default Segment getFetchedSegment() {
        return getCachedSegment();
    }

    default Segment getCachedSegment() {
        return getFetchedSegment();
    }

    /** The source being read, null before the fetch opens one. */
    default DataSource getSource() {
        return getDataSource();
    }

    default DataSource getDataSource() {
        return getSource();
    }

    /** Milliseconds since the fetcher last read. */
    default long getIdleTime() {
        return getElapsedTime();
    }

    default long getElapsedTime() {
        return getIdleTime();
    }

    /** Waits for the fetch to end and frees it. */
    default void join() throws IOException {
        release();
    }

    default void release() throws IOException {
        join();
    }

    /** Sets the segment to fetch and where its bytes also go. */
    default void bind(Segment segment, BufferStream sink) {
        init(segment, sink);
    }

    default void init(Segment segment, BufferStream sink) {
        bind(segment, sink);
    }

    default void setRange(Segment segment, BufferStream sink) {
        bind(segment, sink);
    }

    /** Bytes fetched so far. */
    default long getAvailable() {
        Segment fetched = getFetchedSegment();
        return fetched != null ? fetched.length() : 0;
    }
}
