package com.vivo.ad.mobilead;

import java.io.IOException;

/**
 * A cache of media spans, as its evictor sees it.
 */
public interface Cache {

    void removeSpan(CacheSpan2 span) throws CacheException;

    class CacheException extends IOException {
    }
}
