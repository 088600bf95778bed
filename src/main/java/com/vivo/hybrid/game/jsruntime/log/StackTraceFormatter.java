/*
 * Condenses multi-line stack text into one string for hashing and upload. formatThrowable takes
 * the lines of Log.getStackTraceString unchanged, dropping the lines at indices 1 and 2 only when
 * includeFullStack is true. format instead passes every line through wrapLine, which, for lines
 * where framePrefixPattern finds a match, keeps only the text after the match and cuts a trailer
 * found by trailerPattern or, failing that, fallbackTrailerPattern.
 */
package com.vivo.hybrid.game.jsruntime.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StackTraceFormatter {
    private static final Pattern framePrefixPattern = Pattern.compile("");
    private static final Pattern trailerPattern = Pattern.compile("");
    private static final Pattern fallbackTrailerPattern = Pattern.compile("");
    private static final int[] ignoredLineIndices = new int[]{1, 2};

    public static String formatThrowable(Throwable exception, boolean includeFullStack) {
        // A null throwable yields null rather than an empty string.
        return exception == null ? null : formatLines(Log.getStackTraceString(exception), includeFullStack, false);
    }

    public static String format(String exceptionMessage) {
        // A null or empty message yields null without reading lines.
        return TextUtils.isEmpty(exceptionMessage) ? null : formatLines(exceptionMessage, false, true);
    }

    private static String formatLines(String message, boolean includeFullStack, boolean replaceFrames) {
        String result = "";
        StringBuilder sb = new StringBuilder(60);

        // Reading from a StringReader only fails with IOException in theory; if it did, the method
        // would return its initial result.
        try (BufferedReader reader = new BufferedReader(new StringReader(message))) {
            int line = 0;

            String newline;
            while((newline = reader.readLine()) != null) {
                if (!includeFullStack || !isIgnoredLine(line)) {
                    if (replaceFrames) {
                        sb.append(wrapLine(newline, "", ""));
                    } else {
                        sb.append(newline).append('\n');
                    }
                }

                ++line;
            }

            result = sb.toString();
            if (!TextUtils.isEmpty(result) && result.endsWith("")) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (IOException e) {
        }

        return result;
    }

    /**
     * A line with no prefix match is kept whole, with endfix appended.
     */
    private static String wrapLine(String line, String prefix, String endfix) {
        Matcher matcher = framePrefixPattern.matcher(line);
        if (matcher.find()) {
            String content = line.substring(matcher.end());
            return prefix + stripTrailer(content) + endfix;
        } else {
            return line + endfix;
        }
    }

    /**
     * The fallback pattern is tried only when trailerPattern finds nothing; with neither matching,
     * the content is returned unchanged.
     */
    private static String stripTrailer(String line) {
        Matcher matcher = trailerPattern.matcher(line);
        if (matcher.find()) {
            return line.substring(0, matcher.start());
        } else {
            matcher = fallbackTrailerPattern.matcher(line);
            return matcher.find() ? line.substring(0, matcher.start()) : line;
        }
    }

    private static boolean isIgnoredLine(int line) {
        int[] indices = ignoredLineIndices;

        for (int ignored : indices) {
            if (ignored == line) {
                return true;
            }
        }

        return false;
    }
}
