// Stand-in for com.a.a.c.h, the Key of the obfuscated Glide copy: a(MessageDigest) writes the key
// into the digest (updateDiskCacheKey). toKey() hands it on to Glide as a real Key.
package com.a.a.c;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public interface h {

    void a(MessageDigest messageDigest);

    static Key toKey(h key) {
        return new GlideKey(key);
    }

    /** A Glide Key that hands on to a key of this copy. */
    final class GlideKey implements Key {
        private final h key;

        GlideKey(h key) {
            this.key = key;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            key.a(messageDigest);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GlideKey && key.equals(((GlideKey) o).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }
    }
}
