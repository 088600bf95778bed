// Stand-in for com.a.a.c.b.b.e_2, the DiskLruCacheWrapper of the obfuscated Glide copy:
// a(directory, maxSize) opens Glide's disk cache there.
package com.a.a.c.b.b;

import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import java.io.File;

public class e_2 {

    public static a_2 a(File directory, long maxSize) {
        return new a_2(DiskLruCacheWrapper.create(directory, maxSize));
    }
}
