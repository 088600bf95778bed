package org.brivirel.distribution;

public interface DistributionProvider {
    org.brivirel.distribution.DistributionItem getItem(String packageName);

    org.brivirel.distribution.DistributionMeta fetchDistribution(String packageName, int version) throws org.brivirel.cache.CacheException;

    boolean isDownloadAllowed(String packageName, String subpackage);

    java.io.InputStream openStream(org.brivirel.distribution.DistributionMeta distMeta, String subpackage) throws org.brivirel.cache.CacheException;

    boolean needUpdate(String packageName);

    int getStatus(org.brivirel.distribution.DistributionMeta distMeta, String packageName, String subpackage);

    org.brivirel.distribution.DistributionInfo getInfo(String packageName) throws org.brivirel.cache.CacheException;
}
