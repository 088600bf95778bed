package org.brivirel.distribution;

public interface DistributionProvider {
    org.brivirel.distribution.DistributionItem getItem(String packageName);

    org.brivirel.distribution.DistributionMeta fetchDistribution(String packageName, int version) throws org.brivirel.cache.CacheException;

    boolean isDownloadAllowed(String packageName, String subpackage);

    java.io.InputStream openStream(org.brivirel.distribution.DistributionMeta distMeta, String subpackage) throws org.brivirel.cache.CacheException;

    boolean needUpdate(String packageName);

    int getStatus(org.brivirel.distribution.DistributionMeta distMeta, String packageName, String subpackage);

    org.brivirel.distribution.DistributionInfo getInfo(String packageName) throws org.brivirel.cache.CacheException;

    /**
     * The app's name and icon before its package is in: its info when that is a preview, else null.
     * An app the server's answer does not give (getInfo parses the body of a failed fetch, which is
     * null) is not found: null, as getInfo answers for an answer it cannot read.
     */
    default org.brivirel.distribution.PreviewInfo getPreviewInfo(String packageName) throws org.brivirel.cache.CacheException {
        org.brivirel.distribution.DistributionInfo info;
        try {
            info = getInfo(packageName);
        } catch (NullPointerException e) {
            android.util.Log.w("DistributionProvider", "no preview info: " + packageName, e);
            return null;
        }
        return info instanceof org.brivirel.distribution.PreviewInfo ? (org.brivirel.distribution.PreviewInfo) info : null;
    }
}
