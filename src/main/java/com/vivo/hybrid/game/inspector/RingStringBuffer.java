/*
 * Reads zero-terminated entries from a fixed 1 MiB byte ring, where each entry is text, then a
 * type byte, then a zero. nextEntry finds the first entry with text at or after readPos, advance
 * steps to the next entry, and isInvalid marks the end at writePos. Each entry handle packs a
 * length and a start index, which getType and readString decode.
 */
package com.vivo.hybrid.game.inspector;

public class RingStringBuffer {
    private final int sizeBits = 20;
    private final int mask = (1 << sizeBits) - 1;
    private final int size = 1 << sizeBits;

    private byte[] buffer = new byte[size];
    private int writePos = 0;
    private int readPos = 0;

    // Length of the entry at entryStart up to and including its zero terminator, 0 if empty.
    private int findEntryEnd(int entryStart) {
        int end = entryStart;
        while (end != writePos && buffer[end] != 0) {
            end = (end + 1) & mask;
        }
        if (end == entryStart) {
            return 0;
        }
        // Adds size before masking so a wrapped entry still gets a positive length. For example, a
        // start of 1048574 with the zero at index 1 gives (1+1+1048576-1048574)&mask = 4.
        return (end + 1 + size - entryStart) & mask;
    }

    /*
     * return packed of UInt64
     * higher 32bit ::= entry string length (include type byte and terminator)
     * lower  32bit ::= entry start index
     * length is 0 if no entry.
     */
    public long nextEntry() {
        int pos = readPos;
        int entryLength = 0;
        // Skips entries of two bytes or fewer, which hold only the type byte and terminator and so
        // carry no text.
        while (entryLength <= 2 && pos != writePos) {
            pos = (pos + entryLength) & mask;
            entryLength = findEntryEnd(pos);
            if (entryLength == 0) {
                break;
            }
        }
        return (((long) entryLength) << 32) | pos;
    }

    public long advance(long entry) {
        int start = (int) (entry & 0xFFFFFFFF);
        int pos = (start + (int) (entry >> 32)) & mask;
        if (pos == writePos) {
            return pos;
        }
        return (((long) findEntryEnd(pos)) << 32) | pos;
    }

    public boolean isInvalid(long entry) {
        int pos = (int) (entry & 0xFFFFFFFF);
        int length = (int) (entry >> 32);
        return pos == writePos || length == 0;
    }

    public int getType(long entry) {
        int pos = (int) (entry & 0xFFFFFFFF);
        int length = (int) (entry >> 32);
        // The type byte sits just before the terminator, and stored values are offset by one.
        return buffer[(pos + length - 2) & mask] - 1;
    }

    public String readString(long entry) {
        int pos = (int) (entry & 0xFFFFFFFF);
        int length = (int) (entry >> 32);
        try {
            return new String(buffer, pos, length - 2, "UTF-8");
        } catch (Exception ie) {
            return "";
        }
    }
}
