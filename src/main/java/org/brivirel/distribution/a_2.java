package org.brivirel.distribution;

import org.brivirel.model.AppInstallType;

import java.util.List;

/** DistributionMeta under the name the host's distribution info extends. */
public class a_2 extends DistributionMeta {

    public a_2(String packageName, int version, String downloadUrl,
               List<AppInstallType> subpackages, List<AppInstallType> needUpdateSubpackages) {
        super(packageName, version, downloadUrl, subpackages, needUpdateSubpackages);
    }
}
