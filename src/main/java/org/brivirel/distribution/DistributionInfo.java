package org.brivirel.distribution;

public class DistributionInfo {
}
