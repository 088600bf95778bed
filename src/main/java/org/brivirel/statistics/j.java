package org.brivirel.statistics;

import java.util.Map;

/**
 * The statistics provider ("statistics") under the name the widgets call: a(app, category, key,
 * params) reports one event with its params. StatisticsProvider is this type.
 */
public interface j {
    void a(String appPackage, String category, String key, Map<String, String> params);
}
