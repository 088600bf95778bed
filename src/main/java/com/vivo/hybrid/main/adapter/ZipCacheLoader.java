/*
 * Extracts a downloaded zip into dest with the asynchronous extractor. It uses the library's
 * sequential extractor directly when that extractor cannot open the file.
 */
package com.vivo.hybrid.main.adapter;

import java.io.File;
import java.io.IOException;

/**
 * 使用异步方式解压 zip 包，创建失败时走默认解压流程
 */
public class ZipCacheLoader implements org.brivirel.cache.ZipExtractorProvider {

    @Override
    public void extract(File dest, File zipFile) throws IOException, org.brivirel.cache.CacheException {
        AsyncZipExtractor asyncZipExtractor = AsyncZipExtractor.create(zipFile);
        if (asyncZipExtractor == null)
            org.brivirel.cache.PackageZipExtractor.create(zipFile).extract(dest);
        else
            asyncZipExtractor.extract(dest);
    }
}
