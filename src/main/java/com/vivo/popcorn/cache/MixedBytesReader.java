/*
 * Serves reads from the cache file where bytes are present and, where the file has a gap, starts a
 * fetcher that downloads the gap into a 512000-byte RingBuffer sink. While the cursor lies inside
 * the current fetcher's requested segment, bytes come from the sink. Otherwise they come from
 * disk, and reaching an uncached range replaces the fetcher. The reader passes itself to sink
 * reads as the ProgressListener, so onProgress can pace a DiskRangeFetcher. setSegment must run
 * first to place the cursor, and close stops any fetch in progress.
 */
package com.vivo.popcorn.cache;

import android.text.TextUtils;

import com.vivo.popcorn.options.CacheOptions;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.io.buffer.BufferStream;
import com.vivo.popcorn.io.buffer.ProgressListener;
import com.vivo.popcorn.io.buffer.RingBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class MixedBytesReader implements CacheReader, ProgressListener {
    private Segment segment;
    private BufferStream sink;
    /**
     * Guards only the closed flag and the teardown in close, since close may run on another thread
     * than read.
     */
    private Object lock = new Object();
    private boolean closed;
    private long position;
    private Files cacheFile;
    private CacheFetcher fetcher;
    private RandomAccessFile file;
    private Map<String, Object> extras = new HashMap<>();

    public MixedBytesReader(Files cacheFile) {
        this.cacheFile = cacheFile;
        this.sink = new RingBuffer(512000);
    }

    /**
     * Tries the sink, then disk, then starts a new fetch for the gap at the cursor. It returns -1
     * on close, out of bounds, a drained fetch, or when no gap can be found.
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        if (isClosed()) {
            return -1;
        }

        if (cacheFile.isCursorOutBounds(this.position)) {
            return -1;
        }
        int read = -1;
        boolean needEnd = false;
        if (fetcher != null && fetcher.getRequestSegment().contains(this.position)) {
            // try from sink
            read = sink.read(buffer, this);
            if (read > -1) {
                if (read > -1) {
                    this.position += read;
                }
                return read;
            }
            needEnd = true;
        }

        long available = cacheFile.available(this.position);
        if (available > 0) {
            try {
                if (file == null) {
                    this.file = new RandomAccessFile(cacheFile.path(), "r");
                }
                // Seeks on every disk read, because sink reads advance position without moving the
                // file pointer.
                this.file.seek(position);
                if (available > buffer.length) {
                    available = buffer.length;
                }
                // 如果当前下载片段的起点落在本次读取范围内，则只读到该起点处。
                if (this.fetcher != null && !this.fetcher.isStopped() &&
                        !this.sink.isClosed()) {
                    long start =  this.fetcher.getRequestSegment().start;
                    if (position < start && position + available > start) {
                        available = start - position;
                        PlayerLog.error("BytesReaderMix", " otherdownload update the files " + cacheFile.cacheKey());
                    }
                }
                read = file.read(buffer, 0, (int) available);
            } catch (Exception e) {
                PlayerLog.warnWithThrowable("BytesReaderMix", e.getMessage(), e);
                Utils.closeQuietly(this.file);
                this.file = null;
            }
        }

        if (read > -1) {
            if (read > -1) {
                this.position += read;
            }
            return read;
        }
        // Nothing was read from disk, so the file is closed and reopened on a later disk read.
        if (file != null) {
            Utils.closeQuietly(this.file);
            this.file = null;
        }

        if (cacheFile.isCursorOutBounds(this.position)) {
            if (read > -1) {
                this.position += read;
            }
            return -1;
        }
        if (isClosed()) {
            if (read > -1) {
                this.position += read;
            }
            return -1;
        }

        // The sink ran dry and the file held nothing more, so the fetcher is discarded, the sink
        // is replaced by its duplicate, and end of data is reported.
        if (needEnd) {
            this.fetcher.stop();
            this.sink.close();
            this.sink = sink.duplicate();
            this.fetcher = null;
            if (read > -1) {
                this.position += read;
            }
            return -1;
        }

        // The gap found is moved to start at the cursor, so the new fetch requests exactly the
        // bytes needed next.
        Segment blank = cacheFile.blank(position);
        if (blank != null) {
            blank.start = position;
            // The old fetcher is stopped and its sink closed, and the new fetcher writes into the
            // sink's duplicate.
            if (this.fetcher != null) {
                this.fetcher.stop();
                this.sink.close();
                this.sink = sink.duplicate();
            }
            // Fetcher type 1 is chosen when the range-fetcher option is set, otherwise type 0.
            this.fetcher = cacheFile.newFetcher(CacheOptions.useRangeFetcher(extras) ? 1 : 0);
            this.fetcher.init(blank, this.sink);
            this.fetcher.putAttributes(extras);
            CacheFetcher f = this.fetcher;
            // 已关闭则不再启动下载。
            if (isClosed()) {
                this.fetcher = null;
            } else {
                f.startFetch();
                // If the new fetcher is already stopped, read stays -1 and is returned as is.
                if (!f.isStopped()) {
                    read = sink.read(buffer, this);
                }
                if (read > -1) {
                    this.position += read;
                }
                return read;
            }
        }
        if (read > -1) {
            this.position += read;
        }
        return read;
    }

    @Override
    public Segment getSegment() {
        return this.segment;
    }

    @Override
    public void setSegment(Segment segment) {
        if (this.segment != null) {
            return;
        }
        this.segment = segment;
        this.position = segment.start;
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    /**
     * Starts downloading the gap at the cursor ahead of the first read. Unlike read, it uses the
     * gap exactly as Files returns it, without moving its start to the cursor.
     */
    @Override
    public void prepare() {
        Segment blank = cacheFile.blank(position);
        if (blank != null) {
            if (this.fetcher != null) {
                this.fetcher.stop();
                this.sink.close();
                this.sink = sink.duplicate();
            }
            this.fetcher = cacheFile.newFetcher(CacheOptions.useRangeFetcher(extras) ? 1 : 0);
            this.fetcher.init(blank, this.sink);
            this.fetcher.putAttributes(extras);
            this.fetcher.startFetch();
        }
    }

    /**
     * The fetcher is stopped and its sink closed but the field is kept, so later reads return -1
     * from the closed check.
     */
    @Override
    public void close() throws IOException {
        synchronized (lock) {
            closed = true;
            Utils.closeQuietly(file);
            if (fetcher != null) {
                fetcher.stop();
                sink.close();
            }
            file = null;
        }
    }

    public boolean isClosed() {
        synchronized (lock) {
            return closed;
        }
    }

    @Override
    public void setExtra(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    /**
     * Called back during sink reads with the sink's available total. Only a DiskRangeFetcher uses
     * it, to schedule further fetching.
     */
    @Override
    public void onProgress(int len, int availableTotal) {
        CacheFetcher f = this.fetcher;
        if (f != null && f instanceof DiskRangeFetcher) {
            ((DiskRangeFetcher) f).scheduleFetch(availableTotal);
        }
    }

}
