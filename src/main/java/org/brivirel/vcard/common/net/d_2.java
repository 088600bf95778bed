package org.brivirel.vcard.common.net;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The card traffic records' time under its short name: a() is the parser, a(text) the time of a
 * "yyyy-MM-dd HH:mm:ss" text (null for none; ParseException for a text that is no such time).
 */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public synchronized Date a(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(text);
    }
}
