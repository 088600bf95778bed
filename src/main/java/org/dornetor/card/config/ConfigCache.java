/*
 * Static lookup over a shared concurrent map. getString returns null for absent keys and for
 * values that are not strings.
 */
package org.dornetor.card.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigCache {
    private static Map<String, ?> cache = new ConcurrentHashMap<>();

    public static String getString(String name) {
        Object value = cache.get(name);
        if (value == null || !(value instanceof String)) {
            return null;
        }
        return (String) value;
    }
}
