/*
 * Glide cache key made of a source key and a signature. Two keys are equal only when both parts
 * are equal, and the hash folds them as 31 times the source hash plus the signature hash. The
 * disk-cache digest is fed the source key first and then the signature, so the order of the parts
 * matters.
 */
package com.vivo.hybrid.game.activities.redpacket.helper;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class DataCacheKey implements Key {
   
    /**
     * Both parts must be non-null, since equals, hashCode, toString and the digest all call
     * methods on them.
     */
    private final Key sourceKey;
    private final Key signature;

    public DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        boolean res = false;
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey)o;
            res = this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature);
        }

        return res;
    }

    @Override
    public int hashCode() {
        int result = this.sourceKey.hashCode();
        result = 31 * result + this.signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GlideDataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        this.sourceKey.updateDiskCacheKey(messageDigest);
        this.signature.updateDiskCacheKey(messageDigest);
    }
}
