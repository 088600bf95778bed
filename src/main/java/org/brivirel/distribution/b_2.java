package org.brivirel.distribution;

import org.brivirel.e.e_2;

/** DistributionManager under the short names of the launch path: h(pkg) the install source. */
public class b_2 extends b {

    b_2() {
    }

    public static org.brivirel.distribution.b_2 a() {
        return (org.brivirel.distribution.b_2) getInstance();
    }

    public e_2 h(String packageName) {
        return getInstallSource(packageName);
    }
}
