/*
 * A named list of string pairs whose two parts are matched together. PatternPair defines value
 * equality and a matching hash, so pairs can be compared or kept in hash-based collections.
 */
package com.vivo.hybrid.common.filter.match;

import android.text.TextUtils;

import java.util.List;

/**
 * 匹配组
 */
public class PatternGroup {
    private String name;
    /**
     * Stored as passed in the constructor; getPatterns returns this same list.
     */
    private List<PatternPair> patterns;

    public PatternGroup(String name, List<PatternPair> patterns) {
        this.name = name;
        this.patterns = patterns;
    }

    /**
     * 获取组名
     *
     * @return 组名
     */
    public String getName() {
        return name;
    }

    /**
     * 同时匹配的两个模式 Pattern
     *
     * @return Pattern 列表
     */
    public List<PatternPair> getPatterns() {
        return patterns;
    }

    /**
     * 同时匹配类型为键值对的模式
     */
    public static class PatternPair {
        private String first;
        private String second;

        public PatternPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        /**
         * An empty or null part contributes 1 instead of its own hash. Example: ("a", null) gives
         * 97 * 31 + 1 = 3008.
         */
        @Override
        public int hashCode() {
            return (TextUtils.isEmpty(first) ? 1 : first.hashCode())
                    * 31
                    + (TextUtils.isEmpty(second) ? 1 : second.hashCode());
        }

        /**
         * Equal only when both parts are equal under TextUtils.equals; the empty checks return
         * early when this side is empty and the other is not. Null or non-PatternPair arguments
         * are unequal.
         */
        @Override
        public boolean equals(Object obj) {
            PatternPair comparePatternPair = obj instanceof PatternPair ? (PatternPair) obj : null;
            if (comparePatternPair == null) {
                return false;
            }

            if (TextUtils.isEmpty(first) && !TextUtils.isEmpty(comparePatternPair.getFirst())) {
                return false;
            }

            if (TextUtils.isEmpty(second) && !TextUtils.isEmpty(comparePatternPair.getSecond())) {
                return false;
            }

            return TextUtils.equals(first, comparePatternPair.getFirst())
                    && TextUtils.equals(second, comparePatternPair.getSecond());
        }

        public String getFirst() {
            return first;
        }

        public String getSecond() {
            return second;
        }
    }
}
