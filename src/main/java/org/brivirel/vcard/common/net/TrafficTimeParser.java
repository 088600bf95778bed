package org.brivirel.vcard.common.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card traffic records' time: parse(text) is the time of a "yyyy-MM-dd HH:mm:ss" text (null
 * for none; ParseException for a text that is no such time).
 */
public class TrafficTimeParser {
    private static final TrafficTimeParser INSTANCE = new TrafficTimeParser();

    public static TrafficTimeParser getInstance() {
        return INSTANCE;
    }

    public synchronized Date parse(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text);
    }
}
