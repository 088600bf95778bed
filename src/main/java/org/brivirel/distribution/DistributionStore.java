package org.brivirel.distribution;

public class DistributionStore {
}
