package org.brivirel.statistics;

import java.util.Map;

/**
 * Page performance sampler: a() tells whether this process samples, a(prop) reports one page's
 * figures.
 */
public abstract class e_2 {
    protected abstract boolean a();

    protected abstract void a(Map<String, String> prop);
}
