package org.brivirel.distribution;

public class DistributionItem {
}
