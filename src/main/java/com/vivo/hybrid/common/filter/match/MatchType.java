package com.vivo.hybrid.common.filter.match;

/**
 * 定义规则类型
 * @description 匹配对应的模式
 */
public enum MatchType {
    /**
     * 字符串完全相同.
     */
    EQUALS(0),

    /**
     * 目标字符串片段以此字符串开头.
     */
    STARTS_WITH(1),

    /**
     * 以此字符串结尾.
     */
    ENDS_WITH(2),

    /**
     * 包含此字符串.
     */
    CONTAINS(3),

    /**
     * 正则匹配.
     */
    REGEX(4),

    /**
     * 全部匹配.
     */
    ALL(254),

    /**
     * 其他情况.
     */
    UNKNOWN(255);

    /**
     * 匹配模式对应的值
     */
    private int value;

    MatchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Find match type by numeric value.
     *
     * @param type the type
     * @return the match type
     */
    public static MatchType find(int type) {
        // Linear scan over all constants. Values are not contiguous, so any unlisted number such
        // as 5 or 253 falls back to UNKNOWN, as does 255 itself.
        for (MatchType matchType : values()) {
            if (type == matchType.getValue()) {
                return matchType;
            }
        }
        return MatchType.UNKNOWN;
    }
}
