/*
 * Output stream that feeds every written byte into the given MessageDigest and keeps nothing, so
 * data can be hashed just by copying it through ordinary stream code.
 */
package org.brivirel.vcard.cache;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

public class MessageDigestOutputStream extends OutputStream {

    private MessageDigest digest;

    public MessageDigestOutputStream(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public void write(int b) throws IOException {
        digest.update((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        digest.update(b, off, len);
    }
}
