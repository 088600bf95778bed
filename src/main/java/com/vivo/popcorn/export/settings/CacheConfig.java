/*
 * Holds one cache's limits and location: a byte cap defaulting to 500 MiB, an entry cap of 0, an
 * expiry in milliseconds, and a directory whose name is built from the key. The directory is fixed
 * either by setCacheDir or, on the first getCacheDir call without one, under the context's
 * external cache directory.
 */
package com.vivo.popcorn.export.settings;

import com.vivo.popcorn.base.config.ConfigManager2;

import java.io.File;

/**
 * 缓存配置信息
 */
public class CacheConfig {

    private long maxSize;       // 配置最大缓存文件大小
    private int maxCount = 0;
    private String key;
    private File cacheDir;
    private long expireTime=172800000; // 缓存过期时间 默认两天
    private String fileName;

    /**
     * 缓存配置
     */
    public CacheConfig( String key) {
        this.key = key;
        this.maxSize = 500 * 1024 * 1024;
        // The directory name appends "_" + key once more, so key "video" gives a folder named
        // "proxyCache_video_video".
        this.fileName = "proxyCache_" + key;
    }

    /**
     * 设置最大缓存容量，默认：500M
     */
    public CacheConfig setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /**
     * 在给定目录的父目录下设置缓存目录
     */
    public CacheConfig setCacheDir(File cacheDir){
        // A null argument, or a path that is an existing file, leaves cacheDir as it was. Only the
        // parent is kept: new File("/a/b") with key "k" yields "/a/proxyCache_k_k".
        if ( cacheDir != null && !cacheDir.isFile()){
            File parent = cacheDir.getParentFile();
            this.cacheDir = new File(parent,this.fileName + "_"+key);
        }
        return this;
    }

    /**
     * Most resources kept in the cache; 0 means no limit on their number.
     */
    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public File getCacheDir() {
        // Resolved lazily and cached, so the first call fixes the default location; a later
        // setCacheDir can still replace it.
        if (this.cacheDir == null) {
            this.cacheDir = new File(ConfigManager2.getInstance().getContext().getExternalCacheDir(),this.fileName + "_" + key);
        }
        return this.cacheDir;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }


}
