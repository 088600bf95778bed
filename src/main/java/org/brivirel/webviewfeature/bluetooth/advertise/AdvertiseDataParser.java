/*
 * Splits raw Bluetooth LE advertising bytes into typed AD structures. parseAdStructures walks
 * length-type-data records in a little-endian buffer. The read helpers each advance that shared
 * buffer position, and they turn service UUID lists, local names, service data and manufacturer
 * data into AdStructure entries. Other record types are skipped. UUIDs come out as uppercase
 * strings in the Bluetooth base UUID form, and toUuid turns such strings, or short hex forms, back
 * into UUID objects.
 */
package org.brivirel.webviewfeature.bluetooth.advertise;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class AdvertiseDataParser {
    /**
     * Reads two little-endian bytes as a short and places them in the base UUID, e.g. bytes 0D 18
     * give 0x180D and "0000180D-0000-1000-8000-00805F9B34FB". Formatter prints a negative short as
     * its unsigned 16-bit value, so FF FF gives "0000FFFF".
     */
    public static String readUuid16(ByteBuffer buffer) {
        return String.format(Locale.ROOT, "%08x-0000-1000-8000-00805f9b34fb", buffer.getShort()).toUpperCase();
    }

    public static String readUuid32(ByteBuffer buffer) {
        return String.format(Locale.ROOT, "%08x-0000-1000-8000-00805f9b34fb", buffer.getInt()).toUpperCase();
    }

    /**
     * The data is little-endian, so the lower 64 bits come first and are read before the upper 64
     * bits.
     */
    public static String readUuid128(ByteBuffer buffer) {
        long lsb = buffer.getLong();
        long msb = buffer.getLong();
        return new UUID(msb, lsb).toString().toUpperCase();
    }

    /**
     * The count is clamped to what is left, so an overstated length never throws
     * BufferUnderflowException; the result may be shorter than asked for.
     */
    public static byte[] readBytes(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[Math.min(length, buffer.remaining())];
        buffer.get(bytes);
        return bytes;
    }

    public static List<AdStructure> parseAdStructures(byte[] advertiseData) {
        List<AdStructure> list = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(advertiseData).order(ByteOrder.LITTLE_ENDIAN);
        // Each record is a length byte, a type byte and length-1 data bytes. At least three bytes
        // must remain, so a trailing record with no data is never read.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            // A zero length byte ends parsing, so any zero padding after the last record is
            // ignored.
            if (length == 0) {
                break;
            }

            int type = buffer.get() & 0xFF;
            length -= 1;//by field type
            // Keeps the reads below within the array when a record claims more bytes than are
            // present.
            length = Math.min(length, buffer.remaining());

            switch (type) {
                case 0x02: // Incomplete List of 16-bit Service Class UUID
                case 0x03: // Complete List of 16-bit Service Class UUID
                    // Each whole 2-byte chunk becomes its own entry. For example, a length byte of
                    // 6 leaves 5, which yields two UUIDs, and the odd byte is skipped after the
                    // switch.
                    while (length >= 2) {
                        AdStructure structure = new AdStructure(type);
                        structure.setValue(readUuid16(buffer));
                        list.add(structure);
                        length -= 2;
                    }
                    break;
                case 0x04: // Incomplete List of 32-bit Service Class UUID
                case 0x05: // Complete List of 32-bit Service Class UUID
                    while (length >= 4) {
                        AdStructure structure = new AdStructure(type);
                        structure.setValue(readUuid32(buffer));
                        list.add(structure);
                        length -= 4;
                    }
                    break;
                case 0x06: // Incomplete List of 128-bit Service Class UUID
                case 0x07: // Complete List of 128-bit Service Class UUID
                    while (length >= 16) {
                        AdStructure structure = new AdStructure(type);
                        structure.setValue(readUuid128(buffer));
                        list.add(structure);
                        length -= 16;
                    }
                    break;
                case 0x08: // Shortened Local Name
                case 0x09: // Complete Local Name
                {
                    AdStructure structure = new AdStructure(type);
                    // The whole rest of the record is the name, decoded with the platform default
                    // charset.
                    structure.setValue(new String(readBytes(buffer, length)));
                    list.add(structure);
                    length = 0;
                }
                break;
                case 0x20: // Service Data - 32-bit UUID
                {
                    // The value is a Pair of the UUID string and the bytes after it. Records too
                    // short for the UUID add nothing and are skipped whole after the switch.
                    if (length >= 4) {
                        AdStructure structure = new AdStructure(type);
                        length -= 4;
                        structure.setValue(new Pair<>(readUuid32(buffer), readBytes(buffer, length)));
                        list.add(structure);
                    }
                }
                break;
                case 0x21: // Service Data - 128-bit UUID
                {
                    if (length >= 16) {
                        AdStructure structure = new AdStructure(type);
                        length -= 16;
                        structure.setValue(new Pair<>(readUuid128(buffer), readBytes(buffer, length)));
                        list.add(structure);
                    }
                }
                break;
                case 0x16: { // Service Data
                    if (length >= 2) {
                        AdStructure structure = new AdStructure(type);
                        length -= 2;
                        structure.setValue(new Pair<>(readUuid16(buffer), readBytes(buffer, length)));
                        list.add(structure);
                    }
                }
                break;
                case 0xFF: { // Manufacturer specific data
                    AdStructure structure = new AdStructure(type);
                    structure.setValue(readBytes(buffer, length));
                    list.add(structure);
                    length = 0;
                }
                break;
            }

            // Moves past any data the case did not consume, including every byte of an unhandled
            // type, so the next length byte is read from the right place.
            if (length > 0) {
                buffer.position(buffer.position() + Math.min(length, buffer.remaining()));
            }
        }
        return list;
    }

    /**
     * One parsed record. The value's class depends on the type: a String for UUIDs and names, a
     * Pair<String, byte[]> for service data, and a byte[] for manufacturer data.
     */
    public static class AdStructure {
        private int type;
        private Object value;

        public AdStructure(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * The caller picks T; a wrong choice throws ClassCastException where the result is
         * assigned, not here.
         */
        @SuppressWarnings("unchecked")
        public <T> T getValue() {
            return (T) value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * Strings of up to eight characters are left-padded with zeros and placed in the base UUID,
     * e.g. "180d" becomes 0000180d-0000-1000-8000-00805f9b34fb. Longer strings must be full UUID
     * text, or UUID.fromString throws.
     */
    public static UUID toUuid(String uuid) throws IllegalArgumentException {
        if (uuid.length() <= 8) {
            return UUID.fromString("00000000".substring(uuid.length()) + uuid + "-0000-1000-8000-00805f9b34fb");
        } else {
            return UUID.fromString(uuid);
        }
    }
}
