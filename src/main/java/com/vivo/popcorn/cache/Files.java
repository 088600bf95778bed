package com.vivo.popcorn.cache;

import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.share.ShareBytesReader;
import com.vivo.popcorn.consts.StateDetail;
import com.vivo.popcorn.io.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One cached resource: its data file, the byte ranges of it already downloaded (kept beside it in
 * an index file, so they survive the process), its length and content type, and the readers and
 * fetchers that serve and fill it.
 */
public class Files {
    private static final String TAG = "Files";
    private final File dataFile;
    private final File indexFile;
    private final String appId;
    private String uri;
    private String cacheKey;
    private long limitBufferSize = 800 * 1024;
    private long totalSize = -1;
    private String contentType;
    private final List<Segment> segments = new ArrayList<>();

    public Files(File dataFile, String appId) {
        this.dataFile = dataFile;
        this.indexFile = new File(dataFile.getPath() + ".idx");
        this.appId = appId;
        this.cacheKey = dataFile.getName();
        loadIndex();
    }

    public String path() {
        return dataFile.getPath();
    }

    public String appId() {
        return appId;
    }

    public synchronized String uri() {
        return uri;
    }

    public synchronized void setUri(String uri) {
        this.uri = uri;
    }

    public synchronized String cacheKey() {
        return cacheKey;
    }

    public synchronized void setCacheKey(String cacheKey) {
        if (cacheKey != null) {
            this.cacheKey = cacheKey;
        }
    }

    public synchronized long limitBufferSize() {
        return limitBufferSize;
    }

    public synchronized void setLimitBufferSize(long limitBufferSize) {
        if (limitBufferSize > 0) {
            this.limitBufferSize = limitBufferSize;
        }
    }

    /** Length of the whole resource, -1 while unknown. */
    public synchronized long totalSize() {
        return totalSize;
    }

    public synchronized long length() {
        return totalSize;
    }

    public synchronized String contentType() {
        return contentType;
    }

    /**
     * Whether position lies outside the resource (only known once its length is).
     */
    public synchronized boolean isCursorOutBounds(long position) {
        return position < 0 || (totalSize >= 0 && position >= totalSize);
    }

    /**
     * Bytes cached without a gap from position on; 0 when position is not cached.
     */
    public synchronized long available(long position) {
        for (Segment segment : segments) {
            if (segment.start <= position && position <= segment.end) {
                return segment.end - position + 1;
            }
        }
        return 0;
    }

    public synchronized boolean complete() {
        return totalSize > 0 && available(0) >= totalSize;
    }

    /**
     * Whether all of range is cached; an open end (-1) means to the end of the resource.
     */
    public synchronized boolean cached(Segment range) {
        if (range == null) {
            return false;
        }
        long end = range.end >= 0 ? range.end : totalSize - 1;
        if (end < range.start) {
            return false;
        }
        return available(range.start) >= end - range.start + 1;
    }

    /**
     * The first gap at or after position: from the first byte not cached to the byte before the
     * next cached range (or the end of the resource, -1 while its length is unknown); null when
     * nothing is missing from position on.
     */
    public synchronized Segment blank(long position) {
        if (isCursorOutBounds(position)) {
            return null;
        }
        long start = position + available(position);
        if (totalSize >= 0 && start >= totalSize) {
            return null;
        }
        long end = totalSize >= 0 ? totalSize - 1 : -1;
        for (Segment segment : segments) {
            if (segment.start > start) {
                end = segment.start - 1;
                break;
            }
        }
        return new Segment(start, end);
    }

    /**
     * Records bytes written to the data file, merging them with the ranges next to them.
     */
    synchronized void addCached(Segment written) {
        if (written == null || written.end < written.start) {
            return;
        }
        Segment merged = new Segment(written.start, written.end);
        List<Segment> kept = new ArrayList<>();
        for (Segment segment : segments) {
            if (segment.end + 1 < merged.start || merged.end + 1 < segment.start) {
                kept.add(segment);
            } else {
                merged.start = Math.min(merged.start, segment.start);
                merged.end = Math.max(merged.end, segment.end);
            }
        }
        kept.add(merged);
        Collections.sort(kept);
        segments.clear();
        segments.addAll(kept);
        saveIndex();
    }

    synchronized void updateSource(DataSource source) {
        if (source == null || source.info() == null) {
            return;
        }
        if (source.info().total() > 0) {
            totalSize = source.info().total();
        }
        String mime = source.info().mime();
        if (mime != null && !mime.isEmpty()) {
            contentType = mime;
        }
    }

    /**
     * A fetcher of this resource: type 1 fetches block by block (DiskRangeFetcher), any other type
     * in one request (DiskBytesFetcher). What it writes is recorded here, and its events reach the
     * app's cache listener.
     */
    public CacheFetcher newFetcher(int type) {
        CacheFetcher fetcher = type == 1 ? new DiskRangeFetcher(this) : new DiskBytesFetcher(this);
        final PlayerCallback<CacheFetcher> callback = new PlayerCallback<>(fetcher, appId);
        callback.setFiles(this);
        fetcher.setListener(new FetchListener<CacheFetcher>() {
            @Override
            public void onResume(CacheFetcher t) {
                updateSource(t.getDataSource());
                callback.onResume(t);
            }

            @Override
            public void onError(CacheFetcher t, StateDetail detail) {
                addCached(t.getCachedSegment());
                callback.onError(t, detail);
            }

            @Override
            public void onProgress(CacheFetcher t) {
                addCached(t.getCachedSegment());
                callback.onProgress(t);
            }

            @Override
            public void onStop(CacheFetcher t) {
                addCached(t.getCachedSegment());
                callback.onStop(t);
            }

            @Override
            public void onStart(CacheFetcher t) {
                callback.onStart(t);
            }

            @Override
            public void onUrlChanged(CacheFetcher t) {
                callback.onUrlChanged(t);
            }

            @Override
            public void onFinish(CacheFetcher t) {
                addCached(t.getCachedSegment());
                callback.onFinish(t);
            }

            @Override
            public void onSuccess(CacheFetcher t) {
                updateSource(t.getDataSource());
                addCached(t.getCachedSegment());
                callback.onSuccess(t);
            }
        });
        return fetcher;
    }

    public CacheFetcher newFetcher() {
        return newFetcher(0);
    }

    /** Serves pos..end from the file, fetching what is missing. */
    public CacheReader open(long pos, long end) {
        return withSegment(new MixedBytesReader(this), pos, end);
    }

    /** Serves pos..end from the network, caching it on the way. */
    public CacheReader openNet(long pos, long end) {
        return withSegment(new NetBytesReader(this), pos, end);
    }

    /** Serves pos..end from the file while another reader fills it. */
    public CacheReader openShare(long pos, long end) {
        return withSegment(new ShareBytesReader(this), pos, end);
    }

    /** Serves pos..end only from what the file holds. */
    public CacheReader openDisk(long pos, long end) {
        return withSegment(new DiskBytesReader(this), pos, end);
    }

    private static CacheReader withSegment(CacheReader reader, long pos, long end) {
        reader.setSegment(new Segment(pos, end));
        return reader;
    }

    @SuppressWarnings("unchecked")
    private void loadIndex() {
        if (!indexFile.exists() || !dataFile.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(indexFile))) {
            totalSize = in.readLong();
            contentType = (String) in.readObject();
            uri = (String) in.readObject();
            segments.addAll((List<Segment>) in.readObject());
        } catch (Exception e) {
            PlayerLog.warnWithThrowable(TAG, "index unreadable " + indexFile, e);
            segments.clear();
            totalSize = -1;
        }
    }

    private void saveIndex() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(indexFile))) {
            out.writeLong(totalSize);
            out.writeObject(contentType);
            out.writeObject(uri);
            out.writeObject(new ArrayList<>(segments));
        } catch (Exception e) {
            PlayerLog.warnWithThrowable(TAG, "index not saved " + indexFile, e);
        }
    }
}
