/*
 * Locates an APK Signing Block in a ZIP file opened as RandomAccessFile and extracts one id-value
 * entry from it. The expected call order is findEndOfCentralDirectory, then
 * validateCentralDirectoryOffset on the returned buffer and offset, then findSigningBlock with the
 * validated Central Directory offset. The signing block sits directly before the Central
 * Directory. It begins with an 8-byte size and ends with a 24-byte footer holding that size and
 * two magic longs. Every structural mismatch is reported as ApkFormatException, and read failures
 * surface as IOException.
 */
package com.app.cache.apk;

import com.app.cache.Pair2;
import com.app.cache.model.ApkSigningBlockInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ApkSigningBlockReader {

    /**
     * Checked exception raised for every layout check that fails in this class, so callers must
     * handle it separately from IOException.
     */
    public static class ApkFormatException extends Exception {
        private static final long serialVersionUID = 1L;

        public ApkFormatException(String message) {
            super(message);
        }
    }

    /**
     * 查找 ZIP End of Central Directory 记录。
     *
     * @return 0: EOCD ByteBuffer, 1: EOCD 记录在文件中的偏移量
     */
    public static Pair2<ByteBuffer, Long> findEndOfCentralDirectory(RandomAccessFile file)
            throws ApkFormatException, IOException {
        // ZipUtils2 first assumes there is no ZIP comment and then rescans allowing up to 65535
        // comment bytes; it returns null only when both scans fail.
        Pair2<ByteBuffer, Long> eocd = ZipUtils2.findEocdRecord(file);
        if (eocd == null) {
            throw new ApkFormatException("Not an APK file: ZIP End of Central Directory record not found");
        }

        return eocd;
    }

    /**
     * Example: a Central Directory at offset 1000 with size 200 passes only if the EOCD is at
     * 1200; with the EOCD at 1210, the second check throws.
     */
    public static long validateCentralDirectoryOffset(ByteBuffer eocdBuf, long eocdOffsetInApkFile)
            throws ApkFormatException {
        long cdStartOffsetInApkFile = ZipUtils2.getCentralDirectoryOffset(eocdBuf);
        // Central Directory must precede the End of Central Directory
        if (cdStartOffsetInApkFile >= eocdOffsetInApkFile) {
            throw new ApkFormatException(
                    "ZIP Central Directory offset out of range: "
                            + cdStartOffsetInApkFile
                            + ". ZIP End of Central Directory offset: "
                            + eocdOffsetInApkFile
            );
        }
        long cdSizeBytes = ZipUtils2.getCentralDirectorySize(eocdBuf);
        if (cdStartOffsetInApkFile + cdSizeBytes != eocdOffsetInApkFile) {
            throw new ApkFormatException("ZIP Central Directory is not immediately followed by End of Central Directory");
        }

        return cdStartOffsetInApkFile;
    }


    public static ApkSigningBlockInfo findSigningBlock(RandomAccessFile file,
                                                       long centralDirOffset, int blockId)
            throws ApkFormatException, IOException {
        // A block needs at least its 8-byte leading size plus the 24-byte footer, so offsets below
        // 32 are rejected before any seek.
        ApkSigningBlockInfo mApkSigningBlockInfo = new ApkSigningBlockInfo();
        // find the APK Signing Block
        if (centralDirOffset < 32) {
            throw new ApkFormatException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
        }
        // read the footer of the APK Signing Block.
        ByteBuffer footer = ByteBuffer.allocate(24);
        footer.order(ByteOrder.LITTLE_ENDIAN);

        // The footer is the 24 bytes just before the Central Directory: the size at index 0 and
        // the magic longs at 8 and 16.
        file.seek(centralDirOffset - footer.capacity());
        file.readFully(footer.array(), footer.arrayOffset(), footer.capacity());


        if ((footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO) || (footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI)) {
            throw new ApkFormatException("No APK Signing Block before ZIP Central Directory");
        }
        // Read and compare size fields
        long apkSigBlockSizeInFooter = footer.getLong(0);
        // The upper bound keeps the size + 8 below from overflowing int; the lower bound requires
        // the block to at least hold its footer.
        if ((apkSigBlockSizeInFooter < footer.capacity()) || (apkSigBlockSizeInFooter > Integer.MAX_VALUE - 8)) {
            throw new ApkFormatException("APK Signing Block size out of range: " + apkSigBlockSizeInFooter);
        }
        // The footer size excludes the leading 8-byte size field. For example, size 4096 gives a
        // total of 4104, and with the Central Directory at 10000 the block starts at 5896.
        int totalSize = (int) (apkSigBlockSizeInFooter + 8);

        long apkSigBlockOffset = centralDirOffset - totalSize;
        if (apkSigBlockOffset < 0) {
            throw new ApkFormatException("APK Signing Block offset out of range: " + apkSigBlockOffset);
        }
        mApkSigningBlockInfo.signingBlockOffset = apkSigBlockOffset;
        // parse the id-value pair(s).
        ByteBuffer pair = ByteBuffer.allocate(12);
        pair.order(ByteOrder.LITTLE_ENDIAN);

        file.seek(apkSigBlockOffset);
        file.readFully(pair.array(), pair.arrayOffset(), pair.capacity());
        // the block's first long must equal the size field in the footer.
        long apkSigBlockSizeInHeader = pair.getLong(0);
        // Only the first 8 of the 12 bytes read are used here; the header size must repeat the
        // footer size exactly.
        if (apkSigBlockSizeInHeader != apkSigBlockSizeInFooter) {
            throw new ApkFormatException(
                    "APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader + " vs " + apkSigBlockSizeInFooter);
        }
        long pairOffset = apkSigBlockOffset + 8;//跳过开头的size字段
        // Pairs occupy the span from just after the leading size field up to the start of the
        // footer.
        long pairsEnd = centralDirOffset - footer.capacity();
        while (pairOffset < pairsEnd) {
            //reuse
            ((Buffer) pair).clear();

            // clear() reset the position, so the relative getLong and getInt below read the 8-byte
            // length and the 4-byte id from index 0.
            file.seek(pairOffset);
            file.readFully(pair.array(), pair.arrayOffset(), pair.capacity());
            long pairLength = pair.getLong();
            // The length covers the 4-byte id plus the value and must fit between this pair's
            // length field and the footer. For example, with 100 bytes left, any length above 92
            // throws.
            if ((pairLength < 4) || (pairLength > pairsEnd - pairOffset - 8)) {
                throw new ApkFormatException("APK Signing Block entry length out of range: " + pairLength);
            }
            int pairId = pair.getInt();
            if (pairId != blockId) {
                // The length field does not count itself, so a pair with length 20 at offset X
                // puts the next pair at X + 28. If no id matches, the loop ends with only
                // signingBlockOffset assigned by this method.
                pairOffset += (pairLength + 8);//下一对id-value
                continue;
            } else {
                mApkSigningBlockInfo.idValueOffset = pairOffset;
            }
            // APK Signature Scheme v2 块只记录位置，不读取内容
            if (APK_SIGNATURE_SCHEME_V2_BLOCK_ID == blockId) {
                // For the v2 scheme id, only the pair's offset is recorded; its value is not read.
                break;
            }
            // For example, pairLength 20 gives a 16-byte value, read from pairOffset + 12.
            int channelIdValueLength = (int) (pairLength - 4);// exclude id field
            ByteBuffer idValueBuf = ByteBuffer.allocate(channelIdValueLength);
            pair.order(ByteOrder.LITTLE_ENDIAN);

            //存放 block id 对应的 value
            file.seek(pairOffset + 8 + 4);//跳过length占8和ID占4
            file.readFully(idValueBuf.array(), idValueBuf.arrayOffset(), idValueBuf.capacity());

            // new String(byte[]) decodes the value with the platform default charset.
            mApkSigningBlockInfo.idValueData = new String(idValueBuf.array());
            //id-value pair 的总长度
            mApkSigningBlockInfo.idValueDataOffset = pairLength + 8;
            // Worked example: pairLength 20 gives idValueDataOffset 28. With a header size of
            // 4096, idValueDataSize is 4068, and with the Central Directory at 10000,
            // idValueDataLength is 9972.
            mApkSigningBlockInfo.idValueDataSize = (apkSigBlockSizeInHeader - mApkSigningBlockInfo.idValueDataOffset);
            mApkSigningBlockInfo.idValueDataLength = (int) (centralDirOffset - mApkSigningBlockInfo.idValueDataOffset);
            break;
        }

        return mApkSigningBlockInfo;
    }

    /**
     * APK Signing Block 的魔数（低 8 字节和高 8 字节）
     */
    private static final long APK_SIG_BLOCK_MAGIC_LO = 2334950737559900225L;
    /**
     * These are compared against the footer longs at indexes 8 and 16.
     */
    private static final long APK_SIG_BLOCK_MAGIC_HI = 3617552046287187010L;
    private static final int APK_SIGNATURE_SCHEME_V2_BLOCK_ID = 0x7109871a;

}
