package com.vivo.hybrid.game.brotlilib.dec;

import java.io.IOException;
import java.io.InputStream;

/**
 * The game runtime's Brotli decoder stream, under the name its file feature reads with: hands on
 * to the Brotli project's own decoder (org.brotli:dec).
 */
public class BrotliInputStream extends org.brotli.dec.BrotliInputStream {

    public BrotliInputStream(InputStream source) throws IOException {
        super(source);
    }
}
