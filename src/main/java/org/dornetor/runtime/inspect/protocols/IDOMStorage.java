/*
 * A contract for a string-to-string store that can get, set, remove or clear entries and list them
 * all.
 */
package org.dornetor.runtime.inspect.protocols;

import java.util.Map;

public interface IDOMStorage {
    void clear();

    Map<String, String> entries();

    String getItem(String key);

    void removeItem(String key);

    void setItem(String key, String value);

}
