/*
 * Holds a match rule together with one text string; both are stored as passed and returned
 * unchanged.
 */
package com.vivo.hybrid.common.filter.match;

/**
 * 规则和指定的文本
 */
public class RuleWithText {
    private MatchRule rule;
    private String text;

    public RuleWithText(MatchRule rule, String text) {
        this.rule = rule;
        this.text = text;
    }

    /**
    * 获取匹配规则
    * @return MatchRule Object.
     */
    public MatchRule getMatchRule() {
        return rule;
    }

    /**
     * 获取指定的文本信息
     * @return Text.
     */
    public String getText() {
        return text;
    }
}
