package org.brivirel.bridge.provider.webview;

/** One web-view white-list entry: a pattern, how it matches, and whether case counts. */
public class SecureEntry {
    private final MatchType matchType;
    private final String pattern;
    private final boolean caseSensitive;

    public SecureEntry(MatchType matchType, String pattern, boolean caseSensitive) {
        this.matchType = matchType;
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    public MatchType getMatchType() {
        return matchType;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
