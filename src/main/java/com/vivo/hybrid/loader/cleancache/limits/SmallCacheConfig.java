/*
 * Fixes the inherited scanner's settings: a scan interval of 1000 and a minimum cache size of 1024
 * * 1024 = 1,048,576.
 */
package com.vivo.hybrid.loader.cleancache.limits;

import com.vivo.hybrid.loader.cleancache.DefaultCacheScanner;

/**
 * 小缓存配置。
 *     扫描间隔为1000，最小阈值为1M。
 */
public class SmallCacheConfig extends DefaultCacheScanner {

    @Override
    public long getScanInterval() {
        return 1000;
    }

    @Override
    public long getMinCacheSize() {
        return 1024 * 1024;
    }
}
