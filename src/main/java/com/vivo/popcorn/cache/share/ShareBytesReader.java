/*
 * Serves bytes to one reader from up to three sources, in order. First, the active fetcher's ring
 * buffer, when the position lies inside its requested range. Next, the cache file on disk, when
 * files reports data at the position. Last, a new fetcher started on the next blank range. Only
 * the very first fetcher keeps its share_url attribute, and if its first read yields nothing it is
 * replaced once by a fetcher with share_url cleared. Every later fetcher has share_url cleared
 * before it starts. The position advances by each successful read, and the segment can be set only
 * once.
 */
package com.vivo.popcorn.cache.share;

import android.text.TextUtils;

import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.cache.CacheFetcher;
import com.vivo.popcorn.cache.CacheReader;
import com.vivo.popcorn.cache.Files;
import com.vivo.popcorn.io.buffer.BufferStream;
import com.vivo.popcorn.io.buffer.RingBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * 共享数据读取器，能读取网络数据和本地文件数据
 */

public class ShareBytesReader implements CacheReader {
    private static final String TAG = "BytesReaderShare";

    private CacheFetcher fetcher;
    private BufferStream buffer;
    private RandomAccessFile file;
    private Files files;
    private Segment segment;
    private long position;
    /**
     * Becomes true once the first fetcher is started; it decides whether the share_url attempt and
     * its single retry happen.
     */
    private boolean fetcherStarted = false;
    private Map<String, Object> params = new HashMap<String, Object>();

    public ShareBytesReader(Files files) {
        this.files = files;
        buffer = new RingBuffer(512000);
    }


    @Override
    public int read(byte[] b) throws IOException {
        int bytesRead = -1;
        try {

            if (files.isCursorOutBounds(position)) {
                return -1;
            }
            CacheFetcher fetcher = this.fetcher;
            if (fetcher != null
                    && fetcher.getRequestSegment().contains(position)) {
                bytesRead = buffer.read(b);
            }
            if (bytesRead > -1) {
                return bytesRead;
            }
            // A positive limit means the cache file already holds data at position, so the file is
            // read before anything is fetched.
            long limit = files.available(position);
            if (limit > 0) {
                try {
                    // The file is opened lazily once and seeked to position on every read, since
                    // ring-buffer reads advance position without moving its pointer.
                    if (file == null) {
                        file = new RandomAccessFile(files.path(), "r");
                    }
                    file.seek(position);
                    // At most b.length bytes are read.
                    if (limit > b.length) {
                        limit = b.length;
                    }
                    // stop the file read where the running fetcher's range begins
                    if (fetcher != null && !fetcher.isStopped()
                            && !buffer.isClosed()) {
                        long requestStart = fetcher.getRequestSegment().start;
                        // For example, position 1000, limit 5000 and requestStart 3000 give limit
                        // 2000.
                        if (position < requestStart
                                && position + limit > requestStart) {
                            limit = requestStart - position;
                            PlayerLog.error(TAG, " otherdownload update the files" + files.cacheKey());
                        }
                    }

                    bytesRead = file.read(b, 0, (int) limit);

                } catch (Exception e) {
                    PlayerLog.warnWithThrowable(TAG, e.getMessage(), e);
                    Utils.closeQuietly(file);
                    file = null;
                }
            }
            if (bytesRead > -1) {
                return bytesRead;
            }
            // The file is closed before fetching, so a later file read reopens it and seeks
            // afresh.
            if (file != null) {
                Utils.closeQuietly(file);
                file = null;
            }
            if (files.isCursorOutBounds(position)) {
                return -1;
            }
            Segment next = files.blank(position);
            // With no blank range this returns -1, since bytesRead is still -1 here.
            if (next == null) {
                return bytesRead;
            }
            // The new fetch starts exactly at the cursor, even if the blank range began earlier.
            next.start = position;
            if (this.fetcher != null) {
                this.fetcher.stop();
                buffer.close();
                buffer = buffer.duplicate();
            }
            this.fetcher = files.newFetcher();
            this.fetcher.putAttributes(params);
            this.fetcher.init(next, buffer);
            if (!fetcherStarted) {
                fetcherStarted = true;
                this.fetcher.startFetch();
                // The first fetcher gets one immediate read; a non-negative result is returned at
                // once.
                bytesRead = buffer.read(b);
                if (bytesRead < 0) {
                    // first attempt gave no data: retry once with a fresh fetcher and no share url
                    this.fetcher.stop();
                    buffer.close();
                    buffer = buffer.duplicate();
                    this.fetcher = files.newFetcher();
                    this.fetcher.putAttributes(params);
                    this.fetcher.init(next, buffer);
                    this.fetcher.putAttribute("share_url", null);

                } else {
                    return bytesRead;
                }
            } else {
                // Every fetcher after the first is started with share_url cleared.
                this.fetcher.putAttribute("share_url", null);
            }
            // keepAliveCtrl comes from the extras set by setExtra.
            this.fetcher.putAttribute("keepAliveCtrl", getParam("keepAliveCtrl"));
            this.fetcher.startFetch();
            // The result is returned as read, so -1 reaches the caller unchanged.
            bytesRead = buffer.read(b);
            return bytesRead;
        } finally {
            // Bytes from the buffer, from the file and from a new fetcher all advance the cursor
            // here.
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
        // Only the first segment is kept; later calls change neither the segment nor the cursor.
        if (this.segment != null) {
            return;
        }
        this.segment = segment;
        position = segment.start;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void close() throws IOException {
        // Closes the file, then stops the fetcher and closes its buffer.
        Utils.closeQuietly(file);
        CacheFetcher fetcher = this.fetcher;
        if (fetcher != null) {
            fetcher.stop();
            buffer.close();
        }
        file = null;
    }

    public Object getParam(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return params.get(key);
    }

    @Override
    public void setExtra(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null value removes the key; like keepAliveCtrl, extras reach only fetchers created
        // after this call.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }
}
