// Stand-in for com.a.a.h.b_2, the ObjectKey of the obfuscated Glide copy.
package com.a.a.h;

import com.a.a.c.h;
import com.bumptech.glide.signature.ObjectKey;

import java.security.MessageDigest;

public class b_2 implements h {

    private final ObjectKey key;

    public b_2(Object object) {
        key = new ObjectKey(object);
    }

    @Override
    public void a(MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && key.equals(((b_2) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
