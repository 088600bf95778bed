package com.vivo.ad.mobilead;

import com.google.android.exoplayer2.util.Assertions;

/**
 * A wrapper around a byte[] that allows single bits to be read from it. Bits are read from the byte
 * array from most significant to least significant (as per {@link java.nio.ByteOrder#BIG_ENDIAN}).
 */
public final class BitReader {

    private byte[] data;

    /**
     * bitPos runs from 0 to 7 and counts from the most significant bit. limit is exclusive.
     */
    private int bytePos;
    private int bitPos;
    private int limit;

    /**
     * @param data      The array to wrap.
     * @param bytePos   The absolute offset of the byte at which reading starts.
     * @param limit The absolute position just past the last byte to be read.
     */
    public BitReader(byte[] data, int bytePos, int limit) {
        setData(data, bytePos, limit);
    }

    /**
     * Checks the position is valid.
     */
    private void checkPosition() {
        // The position is valid when it is inside [0, limit), or exactly at limit with bitPos 0,
        // meaning every byte has been consumed.
        Assertions.checkState(bytePos >= 0 && (bytePos < limit || (bytePos == limit && bitPos == 0)));
    }

    /**
     * Counts zero bits up to the first 1 bit, then reads that many bits. Example: bits 00101 give
     * 2 zeros and then 01, so the value is (1<<2)-1+1 = 4. The value 0 is encoded as a single 1
     * bit, so readBits(0) is never called.
     */
    private int readExpGolomb() {
        int leadingZeros = 0;
        while (!readBit()) {
            leadingZeros++;
        }
        return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
    }

    /**
     * Sets the wrapped data and resets the reading position.
     *
     * @param data      The array to wrap.
     * @param bytePos   The absolute offset of the byte at which reading starts.
     * @param limit The absolute position just past the last byte to be read.
     */
    public void setData(byte[] data, int bytePos, int limit) {
        this.data = data;
        this.bytePos = bytePos;
        this.limit = limit;
        this.bitPos = 0;
        checkPosition();
    }

    /**
     * Reads the next bit and advances the reading position by one bit.
     *
     * @return True if the bit is set, false otherwise.
     */
    public boolean readBit() {
        // 0x80 >> bitPos selects the current bit; bitPos 0 tests 0x80.
        boolean returnValue = (data[bytePos] & (0x80 >> bitPos)) != 0;
        advanceBit();
        return returnValue;
    }

    /**
     * Advances the bit position by the specified number of bits.
     *
     * @param bitsToSkip The number of bits skip.
     */
    public void skipBits(int bitsToSkip) {
        // Splits the skip into whole bytes plus a remainder, carrying into bytePos past bit 7.
        // Example: bitPos 6 plus 10 bits gives bytePos+2 and bitPos 0. Each crossed emulation
        // prevention byte pushes the position one byte further. The next two positions cannot
        // qualify, because the 0x03 sits among their two preceding bytes.
        int oldBytePos = bytePos;
        bytePos += bitsToSkip / 8;
        bitPos += bitsToSkip - (bitsToSkip / 8) * 8;
        if (bitPos > 7) {
            bytePos++;
            bitPos -= 8;
        }
        for (int i = oldBytePos + 1; i <= bytePos; i++) {
            if (isEmulationByte(i)) {
                // Skip the emulation prevention byte.
                bytePos++;
                i += 2;
            }
        }
        checkPosition();
    }

    /**
     * Reads an unsigned Exp-Golomb-coded value.
     *
     * @return The read value
     */
    public int readUnsignedExpGolomb() {
        return readExpGolomb();
    }

    /**
     * Advances the bit position by one bit.
     */
    public void advanceBit() {
        bitPos++;
        if (bitPos == 8) {
            bitPos = 0;
            // Crossing a byte boundary jumps over a following 0x03 that is preceded by two zero
            // bytes.
            bytePos += (isEmulationByte(bytePos + 1) ? 2 : 1);
        }
        checkPosition();
    }

    /**
     * Whether the byte at the given position is an emulation prevention byte (0x03 after two zero bytes).
     */
    private boolean isEmulationByte(int bytePosition) {
        // Positions 0 and 1 can never qualify. Positions at or past limit are never read.
        return bytePosition >= 2 && bytePosition < limit && data[bytePosition] == 0x03
                && data[bytePosition - 2] == 0 && data[bytePosition - 1] == 0;
    }

    /**
     * Reads up to 32 bits.
     *
     * @param numBits The number of bits to read.
     * @return An integer whose bottom {@code numBits} bits represent the bits read.
     */
    public int readBits(int numBits) {
        // Expects numBits from 1 to 32.
        int returnValue = 0;
        bitPos += numBits;
        // Example: bitPos 4 and numBits 12 put bitPos at 16. One byte is taken, shifted left by 8.
        // The next byte is then taken with no shift, and the mask to 12 bits drops the four bits
        // of the first byte that were already read.
        while (bitPos > 8) {
            bitPos -= 8;
            returnValue |= (data[bytePos] & 0xFF) << bitPos;
            // Move to the next byte, skipping an emulation prevention byte.
            bytePos += isEmulationByte(bytePos + 1) ? 2 : 1;
        }
        returnValue |= (data[bytePos] & 0xFF) >> (8 - bitPos);
        returnValue &= 0xFFFFFFFF >>> (32 - numBits);
        // A read that ends exactly on a byte boundary moves to the next byte, which keeps bitPos
        // within 0..7.
        if (bitPos == 8) {
            bitPos = 0;
            bytePos += isEmulationByte(bytePos + 1) ? 2 : 1;
        }
        checkPosition();
        return returnValue;
    }

    /**
     * Returns whether there are at least the given number of bits left.
     *
     * @param numBits The given number of bits.
     * @return Whether there are at least the given number of bits left.
     */
    public boolean canReadBits(int numBits) {
        // Uses the same arithmetic as skipBits without moving the position. The emulation scan
        // stops once the target reaches limit.
        int tempBytePosition = bytePos + numBits / 8;
        int tempBitPosition = bitPos + numBits - (numBits / 8) * 8;
        if (tempBitPosition > 7) {
            tempBytePosition++;
            tempBitPosition -= 8;
        }
        for (int i = bytePos + 1; i <= tempBytePosition && tempBytePosition < limit; i++) {
            if (isEmulationByte(i)) {
                // Next byte is a emulation_prevention_three_byte.
                tempBytePosition++;
                i += 2;
            }
        }
        return tempBytePosition < limit || (tempBytePosition == limit && tempBitPosition == 0);
    }

    /**
     * Reads a signed Exp-Golomb-coded value.
     */
    public int readSignedExpGolomb() {
        int v = readUnsignedExpGolomb();
        // Maps 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2.
        return (v % 2 == 0 ? -1 : 1) * ((v + 1) / 2);
    }

    /**
     * Returns whether a complete Exp-Golomb-coded value can be read, without moving the position.
     */
    public boolean canReadExpGolomb() {
        int tmpByteOffset = bytePos;
        int tmpBitOffset = bitPos;
        int leadingZeros = 0;
        // Probes with readBit and then restores the position. Checking bytePos < limit first keeps
        // the probe from reading data[limit].
        while (bytePos < limit && !readBit()) {
            leadingZeros++;
        }
        boolean hitLimit = bytePos == limit;
        bytePos = tmpByteOffset;
        bitPos = tmpBitOffset;
        // Measured from the restored position, a code with n leading zeros takes 2n+1 bits; 3
        // zeros need 7.
        return !hitLimit && canReadBits(leadingZeros * 2 + 1);
    }
}
