package com.vivo.popcorn.base;

import java.io.Closeable;

/**
 * Helpers of the proxy cache.
 */
public class Utils {

    /**
     * Closes each one that is not null, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * "Type: message at frame" for the error's first stack frame.
     */
    public static String getTopStackTrace(Throwable err) {
        StringBuilder sb = new StringBuilder(err.getClass().getSimpleName());
        if (err.getMessage() != null) {
            sb.append(": ").append(err.getMessage());
        }
        StackTraceElement[] trace = err.getStackTrace();
        if (trace != null && trace.length > 0) {
            sb.append(" at ").append(trace[0]);
        }
        return sb.toString();
    }
}
