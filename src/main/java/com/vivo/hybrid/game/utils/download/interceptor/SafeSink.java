package com.vivo.hybrid.game.utils.download.interceptor;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

/**
 * A sink that stops at its first failure: the failure goes to onException instead of the writer,
 * and later writes are dropped, so a broken journal never breaks the code that appends to it.
 */
public class SafeSink extends ForwardingSink {

    private boolean hasErrors;

    public SafeSink(Sink delegate) {
        super(delegate);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        if (hasErrors) {
            source.skip(byteCount);
            return;
        }
        try {
            super.write(source, byteCount);
        } catch (IOException e) {
            hasErrors = true;
            onException(e);
        }
    }

    @Override
    public void flush() throws IOException {
        if (hasErrors) {
            return;
        }
        try {
            super.flush();
        } catch (IOException e) {
            hasErrors = true;
            onException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (hasErrors) {
            try {
                super.close();
            } catch (IOException ignored) {
                // Only the first failure is told.
            }
            return;
        }
        try {
            super.close();
        } catch (IOException e) {
            hasErrors = true;
            onException(e);
        }
    }

    /** Told of the first failure. */
    protected void onException(IOException e) {
    }
}
