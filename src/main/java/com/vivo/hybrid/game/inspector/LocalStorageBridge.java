/*
 * Key-value string storage contract offering writes, removals, clearing and a map of entries.
 */
package com.vivo.hybrid.game.inspector;

import java.util.Map;

public interface LocalStorageBridge {
    void setItem(String key, String value);
    void removeItem(String key);
    void clear();
    Map<String, String> entries();
}
