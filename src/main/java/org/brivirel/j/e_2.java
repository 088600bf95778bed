package org.brivirel.j;

/**
 * Page performance: the name under which the page perf sampler (a
 * org.brivirel.statistics.PagePerformanceSampler) is registered with the ProviderManager.
 */
public class e_2 {
    public static final String a = "page_perf_sampler";
}
