/*
 * Turns a Throwable or raw stack text into line-based strings for the log reports.
 * formatThrowable, simplifyStack and trimStack all pass through processLines. processLines reads
 * the text line by line, can drop the second and third lines, and in simple mode rewrites each
 * line through the header, footer and trailer patterns. Empty text gives null from simplifyStack
 * and trimStack, and a null Throwable gives null from formatThrowable.
 */
package com.vivo.hybrid.logsystem;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StackTraceUtils {
	private static final Pattern headerPattern = Pattern.compile("");
	private static final Pattern footerPattern = Pattern.compile("");
	private static final Pattern trailerPattern = Pattern.compile("");

	// removeFrontLines 为 true 时跳过的行号.
	private static final int[] skipLines = {1, 2};

	/**
	 * 解析<code>Throwable</code>中的堆栈信息。
	 * @param throwable 需要分析的Throwable
	 * @param removeBegin 是否需要移除第2、3行
	 * @return String格式的堆栈。
	 */
	public static String formatThrowable(Throwable throwable, boolean removeBegin) {
		if (null == throwable) {
			return null;
		}

		String stack = ThrowableFormatter.format(throwable);
		return processLines(stack, removeBegin, false);
	}

	public static String simplifyStack(String throwable) {
		if (!TextUtils.isEmpty(throwable)) {
			return processLines(throwable, false, true);
		}

		return null;
	}

	public static String trimStack(String throwable) {
		if (!TextUtils.isEmpty(throwable)) {
			return processLines(throwable, false, false);
		}

		return null;
	}

	private static String processLines(String stack, boolean removeFrontLines, boolean simpleMode) {
		String result = "";
		StringBuilder builder = new StringBuilder(60);
		try (BufferedReader reader = new BufferedReader(new StringReader(stack))) {
			String line;
			int lineCount = 0;
			while (null != (line = reader.readLine())) {
				// lineCount is zero-based, so skipLines {1, 2} drop the second and third lines:
				// with removal on, lines a, b, c, d come out as a and d joined by a newline.
				if (!removeFrontLines || !isSkippedLine(lineCount)) {
					// Simple mode appends each rewritten line with no separator, while line mode
					// adds a newline after every line.
					if (simpleMode) {
						builder.append(wrapLine(line, "", ""));
					} else {
						builder.append(line);
						builder.append('\n');
					}
				}
				lineCount += 1;
			}
			result = builder.toString();
			// In line mode the text always ends with a newline, and this removes it.
			if (!TextUtils.isEmpty(result) && result.endsWith("")) {
				result = result.substring(0, result.length() - 1);
			}
		} catch (IOException e) {
			// Should never happen.
		}

		return result;
	}

	/**
	 * When the header pattern matches, the text after the match is kept, cut at the footer match
	 * or else the trailer match, and wrapped in prefix and suffix; otherwise the whole line is
	 * kept with only the suffix.
	 */
	private static String wrapLine(String line, String prefix, String suffix) {
		Matcher matcher;
		matcher = headerPattern.matcher(line);
		if (matcher.find()) {
			return prefix + stripTrailer(line.substring(matcher.end())) + suffix;
		}
		return line + suffix;
	}


	private static String stripTrailer(String line) {
		Matcher matcher;
		matcher = footerPattern.matcher(line);
		if (matcher.find()) {
			return line.substring(0, matcher.start());
		}
		matcher = trailerPattern.matcher(line);
		if (matcher.find()) {
			return line.substring(0, matcher.start());
		}
		return line;
	}

	private static boolean isSkippedLine(int lineCount) {
		for (int skipLine : skipLines) {
			if (skipLine == lineCount) {
				return true;
			}
		}
		return false;
	}
}
