/*
 * Holds one app's id and cache size in bytes, as scanned and stored as JSON.
 */
package com.vivo.hybrid.loader.cleancache;

/**
 * 用于缓存游戏的 id和文件大小
 */
public class CacheInfo {
    public String appId;
    public long fileSize;

    public CacheInfo() {
    }

    public CacheInfo(String appId, long fileSize) {
        this.appId = appId;
        this.fileSize = fileSize;
    }
}
