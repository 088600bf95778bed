/*
 * Wraps a stream and reports the running total of bytes read to an optional listener. A report is
 * made whenever at least 4096 bytes have arrived since the previous one, and on every
 * end-of-stream or zero-length read.
 */
package org.brivirel.vcard.cache;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {
    private InputStream source;
    private ProgressListener progressListener;
    private long bytesRead;
    private long lastReported;
    private boolean closed;

    public ProgressInputStream(InputStream source, ProgressListener progressListener) {
        this.source = source;
        this.progressListener = progressListener;
    }

    @Override
    public int read() throws IOException {
        int by = source.read();
        // A single byte counts as 1, and end of stream is passed as -1 so that it triggers a final
        // report.
        updateProgress(by >= 0 ? 1 : -1);
        return by;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = source.read(b, off, len);
        updateProgress(n);
        return n;
    }

    private void updateProgress(int n) {
        if (n > 0) {
            bytesRead += n;
        }
        // Example: reads of 3000 then 2000 bytes report nothing, then 5000, because 5000 - 0
        // reaches 4096; lastReported becomes 5000.
        if (progressListener != null && (n <= 0 || (bytesRead - lastReported) >= 4096)) {
            progressListener.onProgress(lastReported = bytesRead);
        }
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        // The flag makes repeated close calls no-ops after the first.
        if (closed) {
            return;
        }
        source.close();
        closed = true;
    }

    public interface ProgressListener {
        void onProgress(long totalBytes);
    }
}
