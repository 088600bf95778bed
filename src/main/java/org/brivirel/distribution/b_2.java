package org.brivirel.distribution;

/** The DistributionManager the app runs (DistributionManager.getInstance creates it); a() is the manager. */
public class b_2 extends b {

    b_2() {
    }

    public static org.brivirel.distribution.b_2 a() {
        return (org.brivirel.distribution.b_2) getInstance();
    }

}
