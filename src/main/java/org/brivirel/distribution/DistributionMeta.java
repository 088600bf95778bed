package org.brivirel.distribution;

public class DistributionMeta {
}
