package org.brivirel.bridge.provider.webview;

/**
 * How a web-view rule's pattern matches a target: equal, prefix, suffix, contained, regular
 * expression, everything, or unknown. The values are those of the host's filter rules.
 */
public enum MatchType {
    EQUALS(0),
    STARTS_WITH(1),
    ENDS_WITH(2),
    CONTAINS(3),
    REGEX(4),
    ALL(254),
    UNKNOWN(255);

    private final int value;

    MatchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the given value; any value not listed is UNKNOWN. */
    public static MatchType find(int type) {
        for (MatchType matchType : values()) {
            if (type == matchType.getValue()) {
                return matchType;
            }
        }
        return UNKNOWN;
    }
}
