/*
 * Reads FLV-style script data tags, which hold typed values: doubles, booleans, strings, objects,
 * ECMA arrays, strict arrays and dates. The only result kept is the duration. parseTag checks that
 * the tag starts with a string name, ignores any tag not named "onMetaData", and then reads the
 * following ECMA array through recursive readValue calls. When that array has a positive
 * "duration" it is stored in microseconds.
 */
package com.vivo.ad.mobilead;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class MetadataTagParser extends TagParser {
    /**
     * Long.MIN_VALUE + 1. It stays at this value until a tag with a positive duration is parsed,
     * so callers can tell when no duration is known.
     */
    private long durationUs = -9223372036854775807L;

    @SuppressWarnings("unused")
    public MetadataTagParser(TrackOutput output) {
        super(output);
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The parsing of Metadata.
     *
     * @param data A block of data from metadata.
     */
    @Override
    protected void parseTag(ParsableBuffer data, long timeUs) throws MetadataException {
        // The tag must start with a string value type
        int metadataTagIndex = readType(data);
        if (metadataTagIndex != 2) {
            throw new MetadataException();
        }
        // Only the "onMetaData" tag is read
        String scriptMetadataName = readString(data);
        if (!"onMetaData".equals(scriptMetadataName)) {
            return;
        }
        // Check metadataValue is an ECMA array
        int metadataValueIndex = readType(data);
        if (metadataValueIndex != 8) {
            return;
        }
        // Read data
        Map<String, Object> metadata = readEcmaArray(data);
        if (metadata.containsKey("duration")) {
            // This cast assumes the entry was read as value type 0 and so holds a Double.
            double durationSeconds = (double) metadata.get("duration");
            if (durationSeconds > 0) {
                // Converts seconds to microseconds, e.g. 12.5 s becomes 12,500,000 µs. Zero or
                // negative durations leave the previous value unchanged.
                durationUs = (long) (durationSeconds * 1E06);
            }
        }
    }

    @Override
    protected boolean accepts(ParsableBuffer data) {
        // Every tag is handed to parseTag, which does its own filtering.
        return true;
    }

    // Internal methods.

    private static int readType(ParsableBuffer data) {
        return data.readUnsignedByte();
    }

    /**
     * A length prefix is followed by that many raw bytes. The position moves past them before the
     * String is built from the same bytes using the platform default charset.
     */
    private static String readString(ParsableBuffer data) {
        int size = data.readStringLength();
        int offset = data.getPosition();
        data.skipBytes(size);
        return new String(data.data, offset, size);
    }

    private static Object readValue(ParsableBuffer data, int valueType) {
        // Type codes not listed here return null, and no value bytes are consumed for them.
        switch (valueType) {
            case 0:
                return readDouble(data);
            case 1:
                return readBoolean(data);
            case 2:
                return readString(data);
            case 3:
                return readObject(data);
            case 8:
                return readEcmaArray(data);
            case 10:
                return readStrictArray(data);
            case 11:
                return readDate(data);
            default:
                return null;
        }
    }

    private static Boolean readBoolean(ParsableBuffer data) {
        return data.readUnsignedByte() == 1;
    }

    private static Double readDouble(ParsableBuffer data) {
        // The next 8 bytes are reinterpreted as IEEE 754 double bits, not converted numerically.
        return Double.longBitsToDouble(data.readLong());
    }

    private static HashMap<String, Object> readObject(ParsableBuffer data) {
        HashMap<String, Object> result = new HashMap<>();
        while (true) {
            // The key is read before the type byte, so the end marker arrives as a key followed by
            // type 9, and the loop stops only there.
            String key = readString(data);
            int type = readType(data);
            // Type 9 marks the end of the object
            if (type == 9) {
                break;
            }
            result.put(key, readValue(data, type));
        }
        return result;
    }

    private static ArrayList<Object> readStrictArray(ParsableBuffer data) {
        int size = data.readCount();
        ArrayList<Object> array = new ArrayList<>(initialCapacity(data, size));
        for (int i = 0; i < size; i++) {
            int type = readType(data);
            array.add(readValue(data, type));
        }
        return array;
    }

    private static int initialCapacity(ParsableBuffer data, int count) {
        // Every element occupies at least one byte of the remaining data
        int remaining = data.data.length - data.getPosition();
        return Math.max(0, Math.min(count, remaining));
    }

    private static Date readDate(ParsableBuffer data) {
        // The date is a double read as milliseconds since the epoch. It is followed by 2 bytes
        // that are skipped without being interpreted.
        Date date = new Date((long) readDouble(data).doubleValue());
        data.skipBytes(2);
        return date;
    }

    private static HashMap<String, Object> readEcmaArray(ParsableBuffer data) {
        int count = data.readCount();
        HashMap<String, Object> result = new HashMap<>(initialCapacity(data, count));
        // The count prefix fixes how many entries are read. No end marker is consumed here.
        for (int i = 0; i < count; i++) {
            String key = readString(data);
            int type = readType(data);
            Object value = readValue(data, type);
            result.put(key, value);
        }
        return result;
    }

}
