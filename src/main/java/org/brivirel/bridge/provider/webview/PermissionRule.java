package org.brivirel.bridge.provider.webview;

/** A scheme white-list rule: the entry it matches and the text shown for it. */
public class PermissionRule {
    private final SecureEntry entry;
    private final String text;

    public PermissionRule(SecureEntry entry, String text) {
        this.entry = entry;
        this.text = text;
    }

    public SecureEntry getEntry() {
        return entry;
    }

    public String getText() {
        return text;
    }
}
