/*
 * Reads EBML variable-length integers whose first byte's highest set bit gives the total length, 1
 * to 8 bytes, and can strip that marker bit from the value.
 */
package com.vivo.ad.mobilead;

import java.io.IOException;

final class EbmlVarintReader {
    private static final long[] LENGTH_MASKS = {128, 64, 32, 16, 8, 4, 2, 1};
    private final byte[] scratchBuffer = new byte[8];
    private int varintLength;
    /**
     * Set to 1 once the first byte has been read and its length found, so a call that throws
     * during readFully resumes with that first byte instead of reading a new one.
     */
    private int lengthKnown;

    public EbmlVarintReader() {
    }

    public long readVarint(ExtractorInput input, boolean errored, boolean isInput, int size) throws IOException, InterruptedException {
        if (lengthKnown == 0) {
            if(!input.tryReadFully(scratchBuffer, 0, 1, errored)) {
                return -1L;
            }
            varintLength = lengthFromFirstByte(scratchBuffer[0] & 255);
            if (varintLength == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            lengthKnown = 1;
        }
        // Returns -2 when the varint is longer than size allows; -1 above means the first byte
        // could not be read.
        if (varintLength > size) {
            this.lengthKnown = 0;
            return -2L;
        }
        if (varintLength != 1) {
            input.readFully(scratchBuffer, 1, this.varintLength - 1);
        }
        lengthKnown = 0;
        return parseVarint(scratchBuffer, varintLength, isInput);
    }

    public void reset() {
        lengthKnown = 0;
        varintLength = 0;
    }

    public int getVarintLength() {
        return varintLength;
    }

    public static int lengthFromFirstByte(int firstByte) {
        for (int j = 0; j < LENGTH_MASKS.length; j++) {
            if ((LENGTH_MASKS[j] & firstByte) != 0) {
                int i = j + 1;
                return i;
            }
        }
        return -1;
    }

    public static long parseVarint(byte[] varintBytes, int length, boolean input) {
        // With the marker removed, bytes 0x41 0x23 give length 2, 0x41 becomes 0x01, and the
        // result is 0x0123 = 291.
        long varint = varintBytes[0] & 255;
        if (input) {
            varint &= ~LENGTH_MASKS[length - 1];
        }
        for (int i = 1; i < length; i++) {
            varint = (varint << 8) | (varintBytes[i] & 255);
        }
        return varint;
    }
}
