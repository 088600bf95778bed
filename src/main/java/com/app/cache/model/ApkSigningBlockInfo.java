package com.app.cache.model;

/**
 * Where the APK Signing Block and one of its id-value pairs lie in an apk: the block's offset, the
 * pair's offset, and the pair's value with its offset, size and length.
 */
public class ApkSigningBlockInfo {
    public long signingBlockOffset;
    public long idValueOffset;
    public String idValueData;
    public long idValueDataOffset;
    public long idValueDataSize;
    public int idValueDataLength;
}
