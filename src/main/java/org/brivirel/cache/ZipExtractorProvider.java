package org.brivirel.cache;

public interface ZipExtractorProvider {
    void extract(java.io.File dest, java.io.File zipFile) throws java.io.IOException, org.brivirel.cache.CacheException;
}
