/*
 * Reads bit fields from a byte array, tracking a byte offset and a bit offset within that byte.
 * Every read advances through skipBits, which asserts the position stays inside the data or
 * exactly at its end.
 */
package com.vivo.ad.mobilead;

import com.google.android.exoplayer2.util.Assertions;

final class ParsableBitArray {
    private final byte[] data;
    private int byteOffset;
    private int bitOffset;
    private final int byteLimit;

    public ParsableBitArray(byte[] data) {
        this.data = data;
        this.byteLimit = data.length;
    }

    private void assertValidOffset() {
        Assertions.checkState(byteOffset >= 0 && (byteOffset < byteLimit || (byteOffset == byteLimit && bitOffset == 0)));
    }

    // Bits are read least significant first, starting at the current bit offset.
    public int readBits(int numBits) {
        int bitsRead = Math.min(numBits, 8 - bitOffset);
        int nextByte = byteOffset + 1;
        // Example: with bitOffset 6 and numBits 4, the top two bits of the current byte become
        // bits 0-1, the loop shifts the next byte left by 2, and the final mask keeps 4 bits.
        int returnValue = ((data[byteOffset] & 0xFF) >> bitOffset) & (255 >> (8 - bitsRead));
        while (bitsRead < numBits) {
            returnValue |= (data[nextByte] & 0xFF) << bitsRead;
            bitsRead += 8;
            nextByte++;
        }
        skipBits(numBits);
        return returnValue & (-1 >>> (32 - numBits));
    }

    public boolean readBit() {
        boolean returnValue = (((data[byteOffset] & 0xFF) >> bitOffset) & 1) == 1;
        skipBits(1);
        return returnValue;
    }

    public void skipBits(int numBits) {
        int wholeBytes = numBits / 8;
        byteOffset += wholeBytes;
        bitOffset += numBits - (wholeBytes * 8);
        if (bitOffset > 7) {
            byteOffset++;
            bitOffset -= 8;
        }
        assertValidOffset();
    }

    public int getBitPosition() {
        return byteOffset * 8 + bitOffset;
    }
}
