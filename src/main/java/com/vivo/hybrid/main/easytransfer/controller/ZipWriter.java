package com.vivo.hybrid.main.easytransfer.controller;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip stream MultiFileHelper writes the files to, chunk by chunk: after finish() writes the
 * central directory, complete() pushes what is left to the chunk buffer.
 */
public class ZipWriter extends ZipOutputStream {

    public ZipWriter(OutputStream out) {
        super(out);
    }

    public void complete() throws IOException {
        flush();
    }
}
