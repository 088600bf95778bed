package com.vivo.ad.mobilead;

import java.io.IOException;

/**
 * The media bytes an extractor reads: a read position, and a peek position that runs ahead of it
 * without consuming.
 */
public interface ExtractorInput {

    /**
     * Reads exactly length bytes; with allowEndOfInput, an input already at its end gives false
     * instead of an exception.
     */
    boolean tryReadFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    /**
     * Peeks exactly length bytes; with allowEndOfInput, an input already at its end gives false
     * instead of an exception.
     */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    long getPosition();

    /**
     * The input's length in bytes, or -1 when unknown.
     */
    long getLength();
}
