package com.vivo.ad.mobilead;

import java.nio.charset.Charset;

/**
 * A byte array read from front to back: big-endian numbers and text lines, with a read position
 * and a limit.
 */
public final class ParsableByteArray {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public byte[] data;
    private int position;
    private int limit;

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    /**
     * Empties the array for reuse: position and limit go back to 0, the data stays allocated.
     */
    public void reset() {
        position = 0;
        limit = 0;
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public long readUnsignedInt() {
        return (data[position++] & 0xFFL) << 24
                | (data[position++] & 0xFFL) << 16
                | (data[position++] & 0xFFL) << 8
                | (data[position++] & 0xFFL);
    }

    public int readInt() {
        return (data[position++] & 0xFF) << 24
                | (data[position++] & 0xFF) << 16
                | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF);
    }

    public long readLong() {
        return (data[position++] & 0xFFL) << 56
                | (data[position++] & 0xFFL) << 48
                | (data[position++] & 0xFFL) << 40
                | (data[position++] & 0xFFL) << 32
                | (data[position++] & 0xFFL) << 24
                | (data[position++] & 0xFFL) << 16
                | (data[position++] & 0xFFL) << 8
                | (data[position++] & 0xFFL);
    }

    /**
     * Reads up to the next "\n", "\r" or "\r\n" (which is consumed but not returned), skipping a
     * UTF-8 byte order mark at the start; null when nothing is left.
     */
    public String readLine() {
        if (bytesLeft() == 0) {
            return null;
        }
        int lineLimit = position;
        while (lineLimit < limit && data[lineLimit] != '\n' && data[lineLimit] != '\r') {
            lineLimit++;
        }
        if (lineLimit - position >= 3 && (data[position] & 0xFF) == 0xEF
                && (data[position + 1] & 0xFF) == 0xBB && (data[position + 2] & 0xFF) == 0xBF) {
            position += 3;
        }
        String line = new String(data, position, lineLimit - position, UTF_8);
        position = lineLimit;
        if (position == limit) {
            return line;
        }
        if (data[position] == '\r') {
            position++;
            if (position == limit) {
                return line;
            }
        }
        if (data[position] == '\n') {
            position++;
        }
        return line;
    }
}
