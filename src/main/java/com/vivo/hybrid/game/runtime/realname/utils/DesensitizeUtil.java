/*
 * Masks a string for display: some characters stay readable, the rest become '*', and the original
 * length is kept. A blank input gives an empty string.
 */
package com.vivo.hybrid.game.runtime.realname.utils;

import com.vivo.hybrid.game.runtime.brivirel.common.utils.StringUtils;

public class DesensitizeUtil {
    public static String left(String origin, int plainTextSize) {
        if (StringUtils.isBlank(origin)) {
            return "";
        }
        return StringUtils.rightPad(StringUtils.left(origin, plainTextSize), StringUtils.length(origin), "*");
    }

    /**
     * Trace for "abcdef" with leftSize 1 and rightSize 2: the left part is "a". The right part
     * "ef" is left-padded to "****ef". Removing a prefix of leftSize stars leaves "***ef". The
     * result is "a***ef".
     */
    public static String around(String origin, int leftSize, int rightSize) {
        if (StringUtils.isBlank(origin)) {
            return "";
        }
        return StringUtils.left(origin, leftSize).concat(StringUtils.removeStart(
                StringUtils.leftPad(StringUtils.right(origin, rightSize), StringUtils.length(origin), "*"),
                StringUtils.leftPad("", leftSize, "*")));
    }

    public static String right(String origin, int plainTextSize) {
        if (StringUtils.isBlank(origin)) {
            return "";
        }
        return StringUtils.leftPad(StringUtils.right(origin, plainTextSize), StringUtils.length(origin), "*");
    }
}
