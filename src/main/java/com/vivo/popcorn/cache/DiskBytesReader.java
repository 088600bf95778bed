/*
 * Reads cached bytes straight from the cache file, starting at the segment start and moving
 * forward. Files decides whether the cursor is out of bounds and how many bytes are available at
 * it. The file is opened lazily on the first read that has data, and later reads rely on its
 * pointer moving in step with position.
 */
package com.vivo.popcorn.cache;

import android.text.TextUtils;

import com.vivo.popcorn.base.Utils;
import com.vivo.popcorn.base.log.PlayerLog;
import com.vivo.popcorn.base.seg.Segment;
import com.vivo.popcorn.consts.HttpStatusException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class DiskBytesReader implements CacheReader {
    private Segment segment;
    private long position;
    private Files cacheFile;
    private RandomAccessFile file;
    /**
     * Filled by setExtra but never read in this class.
     */
    private Map<String, Object> extras = new HashMap<>();

    public DiskBytesReader(Files cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * Returns -1 when the cursor is out of bounds, when no bytes are cached at it, or when a file
     * error occurs. An error closes the file so the next call reopens it and seeks back to
     * position.
     */
    @Override
    public int read(byte[] buffer) throws IOException {
        if (cacheFile.isCursorOutBounds(this.position)) {
            return -1;
        }
        long available = cacheFile.available(this.position);
        int read = -1;
        if (available > 0) {
            try {
                if (file == null) {
                    this.file = new RandomAccessFile(cacheFile.path(), "r");
                    // The seek happens only on open. Afterward position and the file pointer
                    // advance together by each read.
                    this.file.seek(position);
                }
                // The read is capped by the buffer size: with 10000 bytes available and a
                // 4096-byte buffer, at most 4096 are read.
                if (available > buffer.length) {
                    available = buffer.length;
                }
                read = file.read(buffer, 0, (int) available);
            } catch (Exception e) {
                PlayerLog.warnWithThrowable("BytesReaderDisk", e.getMessage(), e);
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

        return read;
    }

    @Override
    public Segment getSegment() {
        return this.segment;
    }

    /**
     * Only the first segment set takes effect, and it moves the cursor to that segment's start.
     */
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
     * Calling this is harmless if the file was never opened. A later read reopens it at the
     * current position.
     */
    @Override
    public void close() throws IOException {
        RandomAccessFile file = this.file;
        if (file != null) {
            Utils.closeQuietly(file);
            this.file = null;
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
     * Unlike the single-buffer read, a file error is thrown as HttpStatusException 1001 instead of
     * returning -1. The length is cut down to what is cached at the cursor.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (cacheFile.isCursorOutBounds(this.position)) {
            return -1;
        }
        long available = cacheFile.available(this.position);
        int read = -1;
        if (available <= 0) {
            return -1;
        }

        try {
            if (file == null) {
                this.file = new RandomAccessFile(cacheFile.path(), "r");
                this.file.seek(position);
            }
            if (available < length) {
                length = (int) available;
            }
            read = file.read(buffer, offset, length);
        } catch (Exception e) {
            PlayerLog.warnWithThrowable("BytesReaderDisk", e.getMessage(), e);
            Utils.closeQuietly(this.file);
            this.file = null;
            throw new HttpStatusException(1001,
                    "READ_FILE_Exception", e);
        }

        if (read > -1) {
            if (read > -1) {
                this.position += read;
            }
            return read;
        }

        return read;
    }
}
