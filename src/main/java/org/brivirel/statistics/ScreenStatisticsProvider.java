package org.brivirel.statistics;

import java.util.Map;

/**
 * Contract for storing string statistics maps and reading them back per event or key.
 */
public interface ScreenStatisticsProvider {
    void putValues(Map<String, String> values);

    Map<String, String> getValues(String event);

    String getValue(String key);
}
