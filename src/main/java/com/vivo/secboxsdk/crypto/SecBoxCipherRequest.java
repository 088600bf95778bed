package com.vivo.secboxsdk.crypto;

import com.vivo.secboxsdk.SecBoxCipherException;

/**
 * Request to invoke a cryptographic operation.
 */
public final class SecBoxCipherRequest {
    /**
     * Application id used for the cipher operation.
     */
    private int appId;

    /**
     * Key version to use for the operation.
     */
    private int keyversion;

    /**
     * Origin data to process in bytes.
     */
    private byte[] payload;

    /**
     * Package name of the caller.
     */
    private String packageName;

    private byte[] keyHash;

    private byte[] signature;

    private byte[] optionalBlob1;
    private byte[] optionalBlob2;
    private byte[] optionalBlob3;

    public SecBoxCipherRequest() {

    }

    /**
     * Parameters map out of field order: mounts sets appId, args sets keyversion, candies sets
     * payload, hash sets keyHash and tap sets signature.
     */
    public SecBoxCipherRequest(String PackageName, int mounts , int args, byte[] candies, byte[] hash, byte[] tap) {
        this.appId = mounts;
        this.keyversion = args;
        this.payload = candies;
        this.packageName = PackageName;
        this.keyHash = hash;
        this.signature = tap;
    }

    /**
     * Fields go into the builder in a fixed order, and each optional blob is added only when it is
     * non-null, so reordering these calls changes the encoded bytes.
     */
    public final byte[] encode() throws SecBoxCipherException {
        RequestBuilder builder = new RequestBuilder((byte) 0);
        builder.putAppId(appId);
        builder.putKeyVersion(keyversion);
        builder.putData(payload);
        // the package name is written twice
        builder.putPackageName(packageName);
        builder.putPackageName(packageName);
        builder.putKeyHash(keyHash);
        builder.putSignature(signature);
        if (null != optionalBlob1) {
            builder.putOptionalBlob1(optionalBlob1);
        }
        if (null != optionalBlob2) {
            builder.putOptionalBlob2(optionalBlob2);
        }
        if (null != optionalBlob3) {
            builder.putOptionalBlob3(optionalBlob3);
        }
        builder.finish();
        return builder.toByteArray();
    }
}
