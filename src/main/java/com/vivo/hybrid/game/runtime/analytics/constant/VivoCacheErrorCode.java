/*
 * Integer error codes for cache, download and launch failures. Package, download and launch
 * problems use 10000001 to 10000009. Request-related codes are offsets from
 * NET_REQUEST_FAILED_BASE, so base plus 10 gives 100000010 for an IO error during download.
 */
package com.vivo.hybrid.game.runtime.analytics.constant;

/**
 * Holds only constants. The network base lies an order of magnitude above the first group, so the
 * two ranges stay apart.
 */
public final class VivoCacheErrorCode {
    /**
     * 包名不匹配
     */
    public static final int NET_INFO_PACKAGE_DISMATCH = 10000001;

    /**
     * 包已下架
     */
    public static final int APP_SOLD_OUT = 10000002;

    /**
     * 下载URL为空
     */
    public static final int DOWNLOAD_URL_EMPTY = 10000003;

    /**
     * 包更新失败
     */
    public static final int DOWNLOAD_FAILED = 10000004;

    /**
     * 游戏内核启动超时
     */
    public static final int LAUNCH_TIMEOUT = 10000005;

    /**
     * 游戏内核重启超时
     */
    public static final int LAUNCH_RETRY_TIMEOUT = 10000006;

    /**
     * 下载新包
     */
    public static final int DOWNLOAD_NEW_PACKAGE = 10000007;

    /**
     * 包在服务器上不存在
     */
    public static final int PACKAGE_NOT_EXIST_ON_SERVER = 10000008;

    /**
     * 下载出错（URL畸形）
     */
    public static final int DOWNLOAD_FAILED_MALFORMED_URL = 10000009;

    /**
     * 网络请求失败
     */
    public static final int NET_REQUEST_FAILED_BASE = 100000000;

    /**
     * 下载出错(IO异常)
     */
    public static final int DOWNLOAD_FAILED_IOEXCEPTION = NET_REQUEST_FAILED_BASE + 10;

    /**
     * 下载出错(其他异常)
     */
    public static final int DOWNLOAD_FAILED_EXCEPTION = NET_REQUEST_FAILED_BASE + 11;

    /**
     * 详情获取失败(返回数据downloadUrl为空)
     */
    public static final int DETAIL_FAILED_DOWNLOADURL_NULL = NET_REQUEST_FAILED_BASE + 12;
}
