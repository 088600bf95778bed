package com.vivo.hybrid.common.filter.match;

/**
 * 匹配规则类
 * @description 标识指定的匹配规则
 */
public class MatchRule {
    private MatchType type;
    private String pattern;
    private boolean caseSensitive;

    /**
     * Constructs match rule.
     *
     * @param type 规则类型
     * @param pattern 匹配模式
     * @param caseSensitive 大小写敏感
     */
    public MatchRule(MatchType type, String pattern, boolean caseSensitive) {
        // Stores the fields only; nothing here checks the pattern against the type or applies
        // caseSensitive, and there are no setters to change the rule later.
        this.type = type;
        this.pattern = pattern;
        this.caseSensitive = caseSensitive;
    }

    /**
     * Gets 匹配模式的类型.
     *
     * @return the 类型
     */
    public MatchType getType() {
        return type;
    }

    /**
     * Gets 匹配模式.
     *
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Is 大小写敏感.
     *
     * @return the boolean
     */
    public boolean isCaseSensitive() {
        return caseSensitive;
    }
}
