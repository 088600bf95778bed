package com.vivo.ad.mobilead;

import android.net.Uri;

/**
 * The part of a resource a data source is asked to read: from position, length bytes (or to the
 * end when length is unset), under a cache key.
 */
public final class DataSpec {

    public final Uri uri;
    /** The position of the data within the whole stream, whatever the resource serving it. */
    public final long absoluteStreamPosition;
    /** The position of the data within the resource at uri. */
    public final long position;
    public final long length;
    public final String key;
    public final int flags;

    public DataSpec(Uri uri, long absoluteStreamPosition, long length, String key, int flags) {
        this(uri, absoluteStreamPosition, absoluteStreamPosition, length, key, flags);
    }

    public DataSpec(Uri uri, long absoluteStreamPosition, long position, long length, String key, int flags) {
        this.uri = uri;
        this.absoluteStreamPosition = absoluteStreamPosition;
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
    }
}
