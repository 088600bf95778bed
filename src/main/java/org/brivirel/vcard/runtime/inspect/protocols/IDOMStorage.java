/*
 * Declares a string key-value storage contract: list all entries as a map, get, set or remove one
 * key, or clear everything.
 */
package org.brivirel.vcard.runtime.inspect.protocols;

import java.util.Map;

public interface IDOMStorage {
    Map<String, String> entries();

    void setItem(String key, String value);

    void removeItem(String key);

    String getItem(String key);

    void clear();
}
