/*
 * Interface for reading and writing string setting values, toggling enablement and testing for
 * keys.
 */
package org.dornetor.sdk.settings;

import java.util.List;

public interface SettingsStore {
    String getValue();
    void setValue(String value);
    void setValues(List<String> values);
    void setEnabled(boolean enabled);
    boolean hasKey(String key);
}
