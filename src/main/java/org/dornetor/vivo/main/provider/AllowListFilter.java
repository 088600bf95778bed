/*
 * Holds a string value, an on/off flag and a set of entries, and answers key checks from them.
 * While disabled, every key gets false. While enabled, a key gets true when it is empty, when the
 * set is empty, or when the set does not contain it.
 */
package org.dornetor.vivo.main.provider;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dornetor.sdk.settings.SettingsStore;

public class AllowListFilter implements SettingsStore {
    private String token;
    private boolean enabled;
    // 线程安全
    private Set<String> entries = Collections.synchronizedSet(new HashSet<String>());

    public AllowListFilter() {
    }

    @Override
    public void setValue(String value) {
        token = value;
    }

    @Override
    public String getValue() {
        return token;
    }

    @Override
    public boolean hasKey(String key) {
        if (!enabled) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        if (entries.size() == 0) {
            return true;
        }
        return !entries.contains(key);
    }

    /**
     * Entries only accumulate here, and a null list is ignored.
     */
    @Override
    public void setValues(List<String> values) {
        if (values != null) {
            entries.addAll(values);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
