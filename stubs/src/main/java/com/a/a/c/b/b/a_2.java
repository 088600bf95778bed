// Stand-in for com.a.a.c.b.b.a_2, the DiskCache of the obfuscated Glide copy: a(Key) gets the
// cached file. Hands on to Glide's disk cache.
package com.a.a.c.b.b;

import com.a.a.c.h;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class a_2 {

    private final DiskCache cache;

    a_2(DiskCache cache) {
        this.cache = cache;
    }

    public File a(h key) {
        return cache.get(h.toKey(key));
    }
}
