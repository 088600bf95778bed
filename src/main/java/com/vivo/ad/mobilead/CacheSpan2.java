package com.vivo.ad.mobilead;

import java.io.File;

/**
 * A cached part of a resource: length bytes from position under a key, held in a file.
 * Ordered by key, then position.
 */
public class CacheSpan2 implements Comparable<CacheSpan2> {

    public final String key;
    public final long position;
    public final long length;
    public final File file;
    public final long lastAccessTimestamp;

    public CacheSpan2(String key, long position, long length, long lastAccessTimestamp, File file) {
        this.key = key;
        this.position = position;
        this.length = length;
        this.lastAccessTimestamp = lastAccessTimestamp;
        this.file = file;
    }

    @Override
    public int compareTo(CacheSpan2 another) {
        if (!key.equals(another.key)) {
            return key.compareTo(another.key);
        }
        long startOffsetDiff = position - another.position;
        return startOffsetDiff == 0 ? 0 : (startOffsetDiff < 0 ? -1 : 1);
    }
}
