package org.brivirel.j;

/**
 * Page performance: the name under which the page perf sampler (a
 * org.brivirel.statistics.PagePerformanceSampler) is registered with the ProviderManager.
 */
public class PagePerf {
    public static final String PROVIDER_NAME = "page_perf_sampler";
}
