/*
 * Fixes the inherited cleaner's limits: a maximum of 200 * 1024 * 1024 = 209,715,200, computed in
 * int and widened to long, and a minimum of 1000.
 */
package com.vivo.hybrid.loader.cleancache.limits;

import com.vivo.hybrid.loader.cleancache.CacheCleaner;

/**
 * 大缓存配置。
 *     最大缓存为200M, 最小值为1000。
 */
public class LargeCacheConfig extends CacheCleaner {

    @Override
    public long getMaxCacheSize() {
        return 200 * 1024 * 1024;
    }

    @Override
    public long getMinCacheSize() {
        return 1000;
    }
}
