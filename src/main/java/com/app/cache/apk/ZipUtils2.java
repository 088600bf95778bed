package com.app.cache.apk;

import com.app.cache.Pair2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Static helpers only. The private constructor keeps it from being instantiated.
 */
public abstract class ZipUtils2 {

    private ZipUtils2() {

    }

    /**
     * 在文件末尾查找{@code End of Central Directory Record}
     *
     * @param raf .apk文件
     * @return 0: EOCD ByteBuffer, 1: EOCD 记录在文件中的偏移量
     * @throws IOException
     */
    static Pair2<ByteBuffer, Long> findEocdRecord(RandomAccessFile raf) throws IOException {

        final long length = raf.length();

        // Shorter than a bare EOCD record, so it cannot be a ZIP. Callers get null, not an
        // exception.
        if (length < ZIP_EOCD_REC_MIN_SIZE) return null;

        // Try searching for EOCD SIGNATURE assuming that the archive is
        // NOT followed by a comment.
        Pair2<ByteBuffer, Long> result = searchEocdRecord(raf, 0);

        //如果成功的话，我们就可以直接返回了
        if (result != null) return result;

        // 按最大注释长度再查找一次
        return searchEocdRecord(raf, UNSIGNED_INT16);
    }

    /**
     * EOCD record signature ("PK\005\006" little-endian)
     */
    private static final int ZIP_EOCD_REC_SIG = 0x06054b50;

    /**
     * Minimum size (in bytes) of EOCD record, including signature and comment
     */
    private static final int ZIP_EOCD_REC_MIN_SIZE = 22;

    /**
     * Offset (in bytes) of the comment length field in EOCD record
     */
    private static final int ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET = 20;

    /**
     * Maximum size (in bytes) of the comment field of EOCD record
     */
    static final int UNSIGNED_INT16 = 0xffff;

    /**
     * Zip64 End of Central Directory Locator signature "PK\006\007",
     * as read big-endian by {@link RandomAccessFile#readInt()}.
     */
    private static final int ZIP64_EOCD_SIGNATURE = 0x504b0607;

    /**
     * 0 : the located EOCD buffer.
     * 1 : the EOCD record offset.
     */
    private static Pair2<ByteBuffer, Long> searchEocdRecord(RandomAccessFile raf, int maxCommentSize)
            throws IOException {
        // The comment length is an unsigned 16-bit field, so larger bounds cannot occur.
        if ((maxCommentSize < 0) || (maxCommentSize > UNSIGNED_INT16)) {
            throw new IllegalArgumentException("maxCommentSize: " + maxCommentSize);
        }

        final long apkSize = raf.length();
        if (apkSize < ZIP_EOCD_REC_MIN_SIZE) {
            return null;
        }

        // The number of bytes to read from the end of the file is the minimum between maxCommentSize
        // and the size of the file minus the EOCD record size.
        final int readSize = (int) Math.min(maxCommentSize, apkSize - ZIP_EOCD_REC_MIN_SIZE);
        // EOCD record size + maximum comment size
        final ByteBuffer buf = ByteBuffer.allocate(ZIP_EOCD_REC_MIN_SIZE + readSize);
        buf.order(ByteOrder.LITTLE_ENDIAN);//小端序

        // The buffer always ends at the last byte of the file.
        final long bufOffsetInFile = apkSize - buf.capacity();
        //读取文件末尾的 buf.capacity() 个字节
        raf.seek(bufOffsetInFile);
        raf.readFully(buf.array(), buf.arrayOffset(), buf.capacity());

        final int eocdOffsetInBuf = findEocdOffset(buf);
        if (eocdOffsetInBuf == -1) {
            // No EOCD record found
            return null;
        }

        ((Buffer) buf).position(eocdOffsetInBuf);

        // Create a buffer to store the EOCD record
        final ByteBuffer eocdBuf = buf.slice();
        // A new slice has big-endian order, so little-endian must be set again.
        eocdBuf.order(ByteOrder.LITTLE_ENDIAN);
        // The buffer offset plus the EOCD offset inside the buffer gives the absolute file offset.
        return Pair2.create(eocdBuf, bufOffsetInFile + eocdOffsetInBuf);
    }

    private static int findEocdOffset(ByteBuffer buf) {
        assertLittleEndian(buf);

        // EOCD record ends with an optional variable-length comment field (up to 64KiB long). We
        // scan from end of buffer to start of buffer, trying to find the beginning of
        // the EOCD record whose comment length matches.
        final int capacity = buf.capacity();
        if (capacity < ZIP_EOCD_REC_MIN_SIZE) {
            return -1;
        }
        final int lastPossibleEocdOffset = capacity - ZIP_EOCD_REC_MIN_SIZE;
        final int maxCommentLength = Math.min(lastPossibleEocdOffset, UNSIGNED_INT16);//循环边界
        // Scans backwards from the latest possible start. A match needs the signature and a
        // comment length equal to the bytes after the record, e.g. a 10-byte comment puts the
        // record at lastPossibleEocdOffset - 10.
        for (int commentLength = 0; commentLength <= maxCommentLength; commentLength++) {
            final int eocdOffsetInBuf = lastPossibleEocdOffset - commentLength;
            if (buf.getInt(eocdOffsetInBuf) == ZIP_EOCD_REC_SIG
                    && getUnsignedShort(buf, eocdOffsetInBuf + ZIP_EOCD_COMMENT_LENGTH_FIELD_OFFSET) == commentLength) {
                return eocdOffsetInBuf;
            }
        }

        return -1;
    }

    public static final boolean hasZip64EocdLocator(RandomAccessFile raf,
                                                    long eocdOffset) throws IOException {
        // ZIP64 End of Central Directory Locator immediately precedes
        // End of Central Directory Record.
        final long locatorOffset = eocdOffset - 20;
        if (locatorOffset < 0) return false;

        raf.seek(locatorOffset);
        // readInt is big-endian, which is why the signature constant is in big-endian form.
        return raf.readInt() == ZIP64_EOCD_SIGNATURE;
    }

    /**
     * Offset (in bytes) of the field in EOCD record that specifies the size of the Central Directory
     */
    private static final int ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET = 12;

    /**
     * Offset (in bytes) of the field in EOCD record that specifies the offset of the Central Directory
     */
    private static final int ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET = 16;

    /**
     * 给定ZIP EOCD记录，该方法返回ZIP Central Directory在zip文件中的位置
     * <p>
     * Returns the start offset of the ZIP Central Directory Records in the provided buffer.
     *
     * @param eocd LITTLE_ENDIAN order of the buffer.
     */
    public static long getCentralDirectoryOffset(ByteBuffer eocd) {
        assertLittleEndian(eocd);
        // Reads relative to the buffer's position, so the buffer must be positioned at the EOCD
        // signature.
        long result = ZipUtils2.getUnsignedInt(eocd, eocd.position() + ZIP_EOCD_CENTRAL_DIR_OFFSET_FIELD_OFFSET);
        return result;
    }

    /**
     * 返回ZIP Central Directory的大小（以字节为单位）。
     *
     * @param eocd LITTLE_ENDIAN order of the buffer.
     */
    public static long getCentralDirectorySize(ByteBuffer eocd) {
        assertLittleEndian(eocd);
        long result = ZipUtils2.getUnsignedInt(eocd, eocd.position() + ZIP_EOCD_CENTRAL_DIR_SIZE_FIELD_OFFSET);
        return result;
    }

    public static void assertLittleEndian(ByteBuffer buffer) {
        if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
    }

    public static int getUnsignedShort(ByteBuffer buffer, int offset) {
        // Masking stops sign extension: bytes FF FF read as -1 become 65535.
        return buffer.getShort(offset) & 0xffff;
    }

    public static long getUnsignedInt(ByteBuffer buffer, int offset) {
        // FF FF FF FF becomes 4294967295 instead of -1.
        return buffer.getInt(offset) & 0xffffffffL;
    }

}
