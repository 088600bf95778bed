package org.brivirel.statistics;

import java.util.Map;

/**
 * Page performance sampler: isSampling() tells whether this process samples, report(prop) reports
 * one page's figures.
 */
public abstract class PagePerformanceSampler {
    protected abstract boolean isSampling();

    protected abstract void report(Map<String, String> prop);
}
