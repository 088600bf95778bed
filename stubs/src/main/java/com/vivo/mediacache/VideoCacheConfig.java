// Stand-in for com.vivo.mediacache.VideoCacheConfig of the vendor media SDK's video proxy cache.
package com.vivo.mediacache;

import android.content.Context;

import java.io.File;

/**
 * The settings of one video cache, made by VideoProxyCacheManager.Build.
 */
public class VideoCacheConfig {
    final Context context;
    final File cacheRoot;
    final long cacheSize;
    final long expiredTime;
    final long limitBufferSize;
    final boolean flowControl;
    final boolean autoClean;
    final boolean useBlockingProxy;
    final boolean supportQuic;
    final boolean mp4Enable;
    final boolean ignoreHeader;
    final boolean useOkHttp;
    final boolean supportProxy;
    final boolean supportHttp2;
    final boolean evaluateNetworkSpeedEnable;
    final int connTimeOut;
    final int readTimeOut;
    final int writeTimeOut;

    VideoCacheConfig(VideoProxyCacheManager.Build build) {
        context = build.context;
        cacheRoot = build.cacheRoot;
        cacheSize = build.cacheSize;
        expiredTime = build.expiredTime;
        limitBufferSize = build.limitBufferSize;
        flowControl = build.flowControl;
        autoClean = build.autoClean;
        useBlockingProxy = build.useBlockingProxy;
        supportQuic = build.supportQuic;
        mp4Enable = build.mp4Enable;
        ignoreHeader = build.ignoreHeader;
        useOkHttp = build.useOkHttp;
        supportProxy = build.supportProxy;
        supportHttp2 = build.supportHttp2;
        evaluateNetworkSpeedEnable = build.evaluateNetworkSpeedEnable;
        connTimeOut = build.connTimeOut;
        readTimeOut = build.readTimeOut;
        writeTimeOut = build.writeTimeOut;
    }
}
