package com.vivo.secboxsdk.crypto;

import com.vivo.secboxsdk.SecBoxCipherException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a SecBox request as a version byte followed by tag, length (4 bytes, big endian) and
 * value fields, in the order they are put. Nothing may be put after finish.
 */
public final class RequestBuilder {
    private static final byte TAG_APP_ID = 1;
    private static final byte TAG_KEY_VERSION = 2;
    private static final byte TAG_DATA = 3;
    private static final byte TAG_PACKAGE_NAME = 4;
    private static final byte TAG_KEY_HASH = 5;
    private static final byte TAG_SIGNATURE = 6;
    private static final byte TAG_OPTIONAL_1 = 7;
    private static final byte TAG_OPTIONAL_2 = 8;
    private static final byte TAG_OPTIONAL_3 = 9;
    private static final byte TAG_END = 0;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean finished;

    public RequestBuilder(byte version) {
        out.write(version);
    }

    private void put(byte tag, byte[] value) throws SecBoxCipherException {
        if (finished) {
            throw new SecBoxCipherException(SecBoxCipherException.ERROR_BAD_REQUEST, "request already finished");
        }
        if (value == null) {
            throw new SecBoxCipherException(SecBoxCipherException.ERROR_BAD_REQUEST, "field " + tag + " is null");
        }
        out.write(tag);
        writeInt(value.length);
        out.write(value, 0, value.length);
    }

    private void writeInt(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static byte[] intBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public void putAppId(int appId) throws SecBoxCipherException {
        put(TAG_APP_ID, intBytes(appId));
    }

    public void putKeyVersion(int keyVersion) throws SecBoxCipherException {
        put(TAG_KEY_VERSION, intBytes(keyVersion));
    }

    public void putData(byte[] data) throws SecBoxCipherException {
        put(TAG_DATA, data);
    }

    public void putPackageName(String packageName) throws SecBoxCipherException {
        put(TAG_PACKAGE_NAME, packageName == null ? null : packageName.getBytes(StandardCharsets.UTF_8));
    }

    public void putKeyHash(byte[] keyHash) throws SecBoxCipherException {
        put(TAG_KEY_HASH, keyHash);
    }

    public void putSignature(byte[] signature) throws SecBoxCipherException {
        put(TAG_SIGNATURE, signature);
    }

    public void putOptionalBlob1(byte[] blob) throws SecBoxCipherException {
        put(TAG_OPTIONAL_1, blob);
    }

    public void putOptionalBlob2(byte[] blob) throws SecBoxCipherException {
        put(TAG_OPTIONAL_2, blob);
    }

    public void putOptionalBlob3(byte[] blob) throws SecBoxCipherException {
        put(TAG_OPTIONAL_3, blob);
    }

    public void finish() {
        if (!finished) {
            out.write(TAG_END);
            finished = true;
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
