/*
 * Declares how cached bytes of one segment are read in order. Only the single-buffer read,
 * getSegment, setExtra and getPosition are required; ranged read and skip default to returning -1.
 */
package com.vivo.popcorn.cache;

import com.vivo.popcorn.base.seg.Segment;

import java.io.Closeable;
import java.io.IOException;

public interface CacheReader extends Closeable {

    int read(byte[] buffer) throws IOException;

    default int read(byte[] buffer, int offset, int length) throws IOException {
        return -1;
    }

    default long skip(long seekValue, long length) throws IOException {
        return -1L;
    }

    Segment getSegment();

    default void setSegment(Segment segment) {
    }

    void setExtra(String key, Object value);

    long getPosition();

    default void prepare() {
    }
}
