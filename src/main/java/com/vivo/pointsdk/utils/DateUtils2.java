package com.vivo.pointsdk.utils;

import java.util.Calendar;

public final class DateUtils2 {
    private DateUtils2() {
    }

    /**
     * Whether two millisecond timestamps fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
