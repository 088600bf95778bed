package com.vivo.ad.mobilead;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads the data a DataSpec names: open, read until -1 (end of input), close.
 */
public interface DataSource2 {

    /**
     * Opens the source for the spec and returns the number of bytes that can be read, or -1 when
     * unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
