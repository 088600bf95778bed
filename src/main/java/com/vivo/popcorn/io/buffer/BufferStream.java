/*
 * Contract for a blocking byte stream between writers and readers, with an optional
 * ProgressListener passed to reads. read(b) forwards to read(b, null). The offset form returns -1
 * unless an implementation overrides it, as RingBuffer does. duplicate hands back another stream
 * of the same kind.
 */
package com.vivo.popcorn.io.buffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * 定义一个缓存流
 */
public interface BufferStream extends Closeable {

    default int read(byte[] b) throws IOException {
        // Passes a null listener, so every two-argument read must accept null.
        return read(b, null);
    }

    /**
     * A ring buffer takes in the bytes given.
     */
    int write(byte[] b, int offset, int length) throws IOException;

    default int read(byte[] b, int offset, int length, ProgressListener listener) throws IOException {
        // Callers see -1 from a stream that does not override this method, the same value
        // RingBuffer returns for a closed and drained buffer.
        return -1;
    }

    int read(byte[] buf, ProgressListener listener) throws IOException ;

    boolean isClosed();

    BufferStream duplicate();

    @Override
    void close();

}
