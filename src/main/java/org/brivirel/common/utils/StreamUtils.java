package org.brivirel.common.utils;

import java.io.Closeable;
import java.io.IOException;

/** Streams: closeQuietly(c) closes c, if any, ignoring a failure to close. */
public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is done with either way
        }
    }
}
