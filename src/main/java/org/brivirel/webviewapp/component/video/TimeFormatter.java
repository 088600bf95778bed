package org.brivirel.webviewapp.component.video;

/** The widgets' time text (00:00, or 0:00:00 past an hour) under the name the web-app video uses. */
public class TimeFormatter extends org.brivirel.widgets.video.TimeFormatter {

    public static String format(long timeMs) {
        return formatTime(timeMs);
    }
}
