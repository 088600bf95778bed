/*
 * Tracks cache spans in a set ordered by last access time and asks the cache to remove the oldest
 * ones whenever the total size, plus any space about to be written, would exceed maxCacheBytes.
 * The cache reports span additions, removals and touches, which keep lruSet and currentSize in
 * step.
 */
package com.vivo.ad.mobilead;

import java.util.Comparator;
import java.util.TreeSet;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor, Comparator<CacheSpan2> {
    private long currentSize;
    private final TreeSet<CacheSpan2> lruSet;
    private final long maxCacheBytes;

    public LeastRecentlyUsedCacheEvictor(long maxCacheBytes) {
        this.maxCacheBytes = maxCacheBytes;
        this.lruSet = new TreeSet<>(this);
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long maxLength) {
        // Frees room before a file is written; for example, with 90 of 100 bytes used and 20
        // requested, it evicts until at most 80 remain.
        trimToFit(cache, maxLength);
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan2 span) {
        this.lruSet.add(span);
        this.currentSize += span.length;
        trimToFit(cache, 0L);
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan2 span) {
        this.lruSet.remove(span);
        this.currentSize -= span.length;
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan2 oldSpan, CacheSpan2 newSpan) {
        // Removing and re-adding the span re-sorts it by its new access time.
        onSpanRemoved(cache, oldSpan);
        onSpanAdded(cache, newSpan);
    }

    @Override
    public void onInitialized() {
    }

    // Evicts least recently used spans until the required space fits into the limit.
    private void trimToFit(Cache cache, long requiredSpace) {
        // Only onSpanRemoved shrinks lruSet and currentSize, so the loop advances as removals are
        // reported back there.
        while (this.currentSize + requiredSpace > this.maxCacheBytes && !this.lruSet.isEmpty()) {
            try {
                cache.removeSpan(this.lruSet.first());
            } catch (Cache.CacheException e) {
            }
        }
    }

    @Override
    public int compare(CacheSpan2 lhs, CacheSpan2 rhs) {
        long lastAccessTimestampDelta = lhs.lastAccessTimestamp - rhs.lastAccessTimestamp;
        // Ties in access time fall back to the spans' own ordering, so the TreeSet does not treat
        // distinct spans with equal timestamps as duplicates.
        return lastAccessTimestampDelta == 0 ? lhs.compareTo(rhs) : lhs.lastAccessTimestamp < rhs.lastAccessTimestamp ? -1 : 1;
    }
}
