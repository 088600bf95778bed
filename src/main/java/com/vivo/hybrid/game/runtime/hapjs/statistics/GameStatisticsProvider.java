package com.vivo.hybrid.game.runtime.hapjs.statistics;

import java.util.Map;

/**
 * The game runtime's event recorder, registered as the "gamestatistics" provider.
 */
public interface GameStatisticsProvider {
    void recordCountEvent(String appPackage, String category, String key);

    void recordCountEvent(String appPackage, String category, String key, Map<String, String> params);

    void recordCalculateEvent(String appPackage, String category, String key, long value);

    void recordCalculateEvent(String appPackage, String category, String key, long value, Map<String, String> params);

    void recordNumericPropertyEvent(String appPackage, String category, String key, long value);

    void recordNumericPropertyEvent(String appPackage, String category, String key, long value,
            Map<String, String> params);

    void recordStringPropertyEvent(String appPackage, String category, String key, String value);

    void recordStringPropertyEvent(String appPackage, String category, String key, String value,
            Map<String, String> params);
}
