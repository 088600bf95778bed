/*
 * Turns a millisecond count into a clock string, writing hours only when there is at least one.
 */
package org.dornetor.widgets.video;

import java.util.Formatter;
import java.util.Locale;

/**
 * Utility class for formatting time
 */
public class TimeFormatter {

    private static StringBuilder sb = new StringBuilder();
    private static Formatter formatter = new Formatter(sb, Locale.getDefault());

    public static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        long hours = totalSeconds / 3600;

        // The formatter appends to sb, so clearing it first keeps earlier results out. Example:
        // 3725000 ms gives 3725 s, that is 1 h 2 min 5 s, formatted as "1:02:05", while 65000 ms
        // gives "01:05".
        sb.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
