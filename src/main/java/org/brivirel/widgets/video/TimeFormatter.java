/*
 * Formats a millisecond time as h:mm:ss, or as mm:ss under an hour, using one Formatter that
 * writes into a shared StringBuilder.
 */
package org.brivirel.widgets.video;

import java.util.Formatter;
import java.util.Locale;

public class TimeFormatter {

    private static StringBuilder sharedBuilder = new StringBuilder();
    private static Formatter formatter =
            new Formatter(sharedBuilder, Locale.getDefault());

    /**
     * 将时间格式化为: 00:00:00格式的字符串
     *
     * @param timeMs 毫秒时间
     * @return 00:00:00格式的字符串
     */
    public static String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        //多余的，不需要的秒数
        int redundantSeconds = (int) (totalSeconds % 60);
        //把多余的秒数移除后，剩下的全都是分钟，60一下，当时分钟的余数，和redundantSeconds一样
        int redundantMinute = (int) (totalSeconds / 60 % 60);
        //把多余的分钟数移除后，单位都是小时
        long hours = totalSeconds / 3600;
        // Emptied first, because otherwise the new text would follow the previous result. For
        // example, 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
        sharedBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, redundantMinute, redundantSeconds).toString();
        } else {
            return formatter.format("%02d:%02d", redundantMinute, redundantSeconds).toString();
        }
    }
}
