package org.brivirel.bridge.provider.webview;

import java.util.List;

/** An HTTP-error white-list rule: the entry it matches and the error codes let through for it. */
public class FeatureRule {
    private final SecureEntry entry;
    private final List<Integer> codes;

    public FeatureRule(SecureEntry entry, List<Integer> codes) {
        this.entry = entry;
        this.codes = codes;
    }

    public SecureEntry getEntry() {
        return entry;
    }

    public List<Integer> getCodes() {
        return codes;
    }
}
