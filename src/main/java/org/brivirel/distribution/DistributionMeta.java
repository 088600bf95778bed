package org.brivirel.distribution;

import org.brivirel.model.AppInstallType;

import java.util.List;

/**
 * A package to download: its name, version, download url, all its subpackages and those still to
 * download. getUrl(null) is the whole package's url, getUrl(name) the named subpackage's.
 */
public class DistributionMeta extends DistributionInfo {
    protected int version;
    protected String downloadUrl;
    protected List<AppInstallType> needUpdateSubpackages;

    public DistributionMeta(String packageName, int version, String downloadUrl,
                            List<AppInstallType> subpackages, List<AppInstallType> needUpdateSubpackages) {
        this.packageName = packageName;
        this.version = version;
        this.downloadUrl = downloadUrl;
        this.subpackages = subpackages;
        this.needUpdateSubpackages = needUpdateSubpackages;
    }

    public List<AppInstallType> getSubpackages() {
        return subpackages;
    }

    /** The url of the named subpackage (null when the package has none of that name), or of the whole package for null. */
    public String getUrl(String subpackage) {
        if (subpackage == null) {
            return downloadUrl;
        }
        if (subpackages != null) {
            for (AppInstallType info : subpackages) {
                if (subpackage.equals(info.getName())) {
                    return info.getUrl();
                }
            }
        }
        return null;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
