package org.brivirel.distribution;

import org.brivirel.model.AppInstallType;

import java.util.List;

/**
 * What the distribution side tells of an app package: its name and, for a package to download,
 * its subpackages (getPackages and getInstallTypes both give them).
 */
public class DistributionInfo {
    protected String packageName;
    protected List<AppInstallType> subpackages;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<AppInstallType> getPackages() {
        return subpackages;
    }

    public List<AppInstallType> getInstallTypes() {
        return subpackages;
    }

    /** The version of the package; -1 when the info names none (a preview). */
    public int getVersion() {
        return -1;
    }
}
