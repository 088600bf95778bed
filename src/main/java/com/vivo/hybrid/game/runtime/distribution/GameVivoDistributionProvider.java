package com.vivo.hybrid.game.runtime.distribution;

import com.vivo.hybrid.game.runtime.hapjs.cache.CacheException;

import java.io.InputStream;

/**
 * Adds to the base provider a fetch by URL that returns a stream, fetch overloads that report
 * preview info to a listener, the download destination path, and failure handling by error code.
 */
public interface GameVivoDistributionProvider extends GameDistributionProvider {
    /**
     * 获取最新版本
     *
     * @param url 传递互联网中的URL给分发平台
     * @param previewInfoListener
     */
    InputStream fetch(String url, GameDistributionService.PreviewInfoListener previewInfoListener) throws CacheException;

    /**
     * 获取最新版本
     *
     * @param packageName 应用包名
     * @param signature   签名
     * @param frameworkVersion 平台版本号
     */
    int fetch(String packageName,
              String signature,
              String frameworkVersion,
              GameDistributionService.PreviewInfoListener previewInfoListener);

    /**
     * 获取最新版本
     *
     * @param packageName 应用包名
     * @param signature   签名
     * @param frameworkVersion 框架版本号
     */
    @Override
    int fetch(String packageName, String signature, String frameworkVersion);

    /**
     * 获取文件保存路径
     *
     * @return filePath
     */
    String getDestFilePath();

    /**
     * 区分下载失败的错误码
     */
    void handleFailMessage(String filePath, int errorCode,CacheException e);
}
