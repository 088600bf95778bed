package org.brivirel.distribution;

public interface DistributionProvider {
}
