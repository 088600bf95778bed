/*
 * Streams bytes of a cached resource that a CacheFetcher downloads into a shared ring buffer.
 * prepare and skip look up the blank range at the current position, stop any running fetcher, swap
 * in a duplicate buffer, and start a new fetcher on it. read drains that buffer only while the
 * position lies inside the fetcher's requested range, advancing the position by what was read.
 * Extras set through setExtra become attributes of each new fetcher. The buffer's progress is
 * passed back to a DiskRangeFetcher.
 */
package com.vivo.popcorn.cache;

import android.text.TextUtils;

import com.vivo.mediabase.LogEx;
import com.vivo.popcorn.common.CacheOptions;
import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.consts.HttpStatusException;
import com.vivo.popcorn.io.buffer.BufferStream;
import com.vivo.popcorn.io.buffer.ProgressListener;
import com.vivo.popcorn.io.buffer.RingBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络数据读取器
 */

public class NetBytesReader implements CacheReader, ProgressListener {
    private static final String TAG = "BytesReaderNet";

    /**
     * Filled by the current fetcher; whenever the fetcher is replaced, the old buffer is closed
     * and replaced by a duplicate, so the old fetcher never writes into the buffer the new one
     * uses.
     */
    private BufferStream buffer;
    private RandomAccessFile file;
    private Files files;
    private CacheFetcher fetcher;
    private Segment segment;
    /**
     * Set by setSegment to start at the segment's start, with its end one below that start.
     */
    private Segment initialSegment;
    private long position;
    private boolean closed;
    /**
     * Extras from setExtra, copied into each fetcher when it is created; their range-mode flag
     * selects fetcher type 1 or 0.
     */
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Guards the closed flag and the body of close; the other fields are read without it.
     */
    private Object lock = new Object();

    public NetBytesReader(Files files) {
        this.files = files;
        buffer = new RingBuffer(512000);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if (isClosed()) {
            return -1;
        }
        int bytesRead = -1;
        try {

            // Reads stop at the cursor bound that files reports, before the buffer is touched.
            if (files.isCursorOutBounds(position)) {
                return -1;
            }
            final CacheFetcher fetcher = this.fetcher;
            // Outside the active fetcher's requested range, or with no fetcher, nothing is read
            // and -1 is returned; a new fetcher must first be set up through prepare or skip.
            if (fetcher != null && fetcher.getRequestSegment().contains(position)) {
                // Passing this as the ProgressListener lets the buffer call onProgress while data
                // is read.
                bytesRead = buffer.read(bytes, offset, length, this);
            }
            if (bytesRead > -1) {
                return bytesRead;
            }
            return -1;

        } finally {
            // Only a successful read moves the cursor; for example, position 1000 plus 4096 bytes
            // read gives 5096, while -1 leaves it unchanged.
            if (bytesRead > -1) {
                position += bytesRead;
            }
        }
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public void setSegment(Segment segment) {
        this.segment = segment;
        // Replacing the segment also moves the read cursor to its start.
        position = segment.start;
        initialSegment = new Segment();
        initialSegment.start = segment.start;
        initialSegment.end = initialSegment.start - 1;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void prepare() {
        // Null means files reports no blank range at the cursor, so the current fetcher is left
        // running.
        final Segment next = files.blank(position);
        if (next == null) {
            return;
        }
        if (fetcher != null) {
            // The old fetcher is stopped before its buffer is closed, and the new fetcher gets the
            // duplicate.
            fetcher.stop();
            buffer.close();
            buffer = buffer.duplicate();
        }
        setSegment(next);
        fetcher = files.newFetcher(CacheOptions.isRangeMode(params) ? 1 : 0);
        fetcher.init(next, buffer);
        fetcher.putAttributes(params);
        fetcher.startFetch();
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            closed = true;
            Utils.closeQuietly(file);
            final CacheFetcher fetcher = this.fetcher;
            if (fetcher != null) {
                fetcher.stop();
                buffer.close();
            }
            file = null;
        }
    }

    public boolean isClosed() {
        synchronized (lock) {
            return closed;
        }
    }

    public Map<String, List<String>> getResponseHeaders() {
        final CacheFetcher fetcher = this.fetcher;
        if (fetcher == null || fetcher.getDataSource() == null) {
            return Collections.emptyMap();
        }
        return fetcher.getDataSource().info().responseHeaders();
    }


    /**
     * @param start  起始位置
     * @param length 需要打开的数据长度
     * @return -1  无法打开数据  其他  打开的数据
     * @throws IOException http 错误
     */
    @Override
    public long skip(long start, long length) throws IOException {
        // Returns how many bytes can be served from start, -1 when nothing can be opened, and
        // throws on a non-2xx response.
        LogEx.i(TAG, " open start = " + start + " length = " + length);
        if (isClosed()) {
            return -1L;
        }
        final int type = CacheOptions.isRangeMode(params) ? 1 : 0;
        CacheFetcher fetcher = this.fetcher;
        // A new fetcher is built only if none exists or its request starts somewhere other than
        // start; the blank range is looked up and begun at the current position, not at start.
        if (fetcher == null || fetcher.getRequestSegment().start != start) {
            final Segment next = files.blank(position);
            if (next != null) {
                next.start = position;
                if (this.fetcher != null) {
                    this.fetcher.stop();
                    buffer.close();
                    buffer = buffer.duplicate();
                }
                setSegment(next);
                this.fetcher = files.newFetcher(type);
                this.fetcher.init(next, buffer);
                this.fetcher.putAttributes(params);
                fetcher = this.fetcher;
                // If close ran while the fetcher was being built, it is dropped without being
                // started.
                if (isClosed()) {
                    this.fetcher = null;
                    return -1L;
                }
                fetcher.startFetch();
            }
        }
        // No fetcher and no blank range to fetch means nothing can be opened.
        if (fetcher == null) {
            return -1;
        }
        fetcher.release();
        // Any status outside 200..299 throws with that code, so a 206 passes but a 304 or 404
        // throws.
        final int statusCode = fetcher.getDataSource().info().statusCode();
        if (statusCode < 200 || statusCode > 299) {
            throw new HttpStatusException(statusCode, "", null);
        }
        // A length of -1 means up to the end: total 10,000,000 and start 4,000,000 give 6,000,000;
        // a result of zero or less yields -1.
        if (length == -1) {
            long limit = fetcher.getDataSource().info().total() - start;
            return limit > 0 ? limit : -1;
        }
        // In range mode the answer is capped by the requested segment's length, for example
        // min(1,000,000, 300,000) = 300,000; otherwise it is capped by the data source's available
        // count.
        if (type != 0) {
            return Math.min(length, fetcher.getRequestSegment().length());
        }
        return Math.min(length, fetcher.getDataSource().info().available());
    }

    @Override
    public void setExtra(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null value removes the key; changes reach only fetchers created afterwards, because
        // attributes are copied at creation.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    @Override
    public void onProgress(int percent, int totalPercent) {
        final CacheFetcher fetcher = this.fetcher;
        // Only a DiskRangeFetcher acts on buffer progress; the total percent is handed to its
        // scheduleFetch.
        if (fetcher == null || !(fetcher instanceof DiskRangeFetcher)) {
            return;
        }
        final DiskRangeFetcher challenging = (DiskRangeFetcher) fetcher;
        challenging.scheduleFetch(totalPercent);
    }
}
