package com.vivo.hybrid.game.huchuan.path;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * The zip stream the game data goes out in during a phone-to-phone transfer: entries are written
 * chunk by chunk, and writeEnd closes the archive with its end record (the central directory) once
 * the last file is in, while the stream itself stays open for the last chunk to be read.
 */
public class TransferZipOutputStream extends ZipOutputStream {

    public TransferZipOutputStream(OutputStream out) {
        super(out);
    }

    /** Writes the archive's end record; a second call writes nothing. */
    public void writeEnd() throws IOException {
        finish();
    }
}
