package org.brivirel.distribution;

import org.brivirel.model.AppInstallType;

import java.util.List;

/** DistributionMeta under the name the host's distribution info extends. */
public class HostDistributionMeta extends DistributionMeta {

    public HostDistributionMeta(String packageName, int version, String downloadUrl,
               List<AppInstallType> subpackages, List<AppInstallType> needUpdateSubpackages) {
        super(packageName, version, downloadUrl, subpackages, needUpdateSubpackages);
    }
}
