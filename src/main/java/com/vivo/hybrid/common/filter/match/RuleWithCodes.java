/*
 * Holds a match rule together with its list of integer codes; both are stored as passed and
 * returned unchanged by the getters.
 */
package com.vivo.hybrid.common.filter.match;

import java.util.List;

/**
 * 规则和对应的码
 */
public class RuleWithCodes {
    private MatchRule rule;
    private List<Integer> codes;

    public RuleWithCodes(MatchRule rule, List<Integer> codes) {
        this.rule = rule;
        this.codes = codes;
    }

    /**
     * 获取匹配规则
     * @return MatchRule Object.
     */
    public MatchRule getMatchRule() {
        return rule;
    }

    /**
     * 获取码列表
     * @return List of codes
     */
    public List<Integer> getCodes() {
        return codes;
    }
}
