package org.brivirel.distribution;

public class DistributionManager {
}
