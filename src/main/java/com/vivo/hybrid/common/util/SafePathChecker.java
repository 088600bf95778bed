/*
 * Accepts or rejects path and URL strings, and rejects everything until enable() has been called;
 * nothing turns it off again. Strings without ".." pass when absolute or a full scheme URL, and
 * strings with spaces pass only when split at the last '/' into a scheme prefix and a matching
 * file name.
 */
package com.vivo.hybrid.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class SafePathChecker {
    /**
     * A scheme of word characters, then "://", then characters other than whitespace, quotes,
     * colon, |*?<> and backslash; the loose form allows an empty rest, and the path form allows
     * spaces.
     */
    private static final Pattern urlPattern = Pattern.compile("[\\w]+://[^\\s\"':|*?<>\\\\]+");
    private static final Pattern looseUrlPattern = Pattern.compile("[\\w]+://[^\\s\"':|*?<>\\\\]*");
    private static final Pattern pathPattern = Pattern.compile("[\\s]*[\\w]+[^\"':|*?<>\\\\]+");
    private static boolean enabled = false;

    private SafePathChecker() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isSafePath(String path) {
        if (!enabled) {
            return false;
        } else if (TextUtils.isEmpty(path)) {
            return false;
        } else if (path.contains("..")) {
            return false;
        } else if (path.startsWith("/")) {
            return true;
        } else if (urlPattern.matcher(path).matches()) {
            return true;
        } else if (!path.contains(" ")) {
            return false;
        } else {
            // Paths with spaces: check the part up to the last '/' and the file name separately
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex == -1) {
                return false;
            } else {
                String head = path.substring(0, lastIndex + 1);
                String tail = path.substring(lastIndex + 1);
                return looseUrlPattern.matcher(head).matches() && pathPattern.matcher(tail).matches();
            }
        }
    }
}
