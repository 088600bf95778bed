// Stand-in for com.a.a.c.a_2, the DataSource of the obfuscated Glide copy.
package com.a.a.c;

import com.bumptech.glide.load.DataSource;

public enum a_2 {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    RESOURCE_DISK_CACHE,
    MEMORY_CACHE;

    public static a_2 of(DataSource source) {
        return source == null ? null : valueOf(source.name());
    }
}
