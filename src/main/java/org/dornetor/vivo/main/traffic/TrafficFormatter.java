/*
 * Formatting helpers for traffic screens: a date-time string from epoch milliseconds, a null check
 * with a message, and a byte count scaled to B, KB, MB, GB or TB using localized unit labels.
 */
package org.dornetor.vivo.main.traffic;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dornetor.vivo.R;

public class TrafficFormatter {

    private static final int byteLabelRes = R.string.dornetor_byte_translate;
    private static final int kilobyteLabelRes = R.string.dornetor_kilobyte_translate;
    private static final int megabyteLabelRes = R.string.dornetor_megabyte_translate;
    private static final int gigabyteLabelRes = R.string.dornetor_gigabyte_translate;
    private static final int terabyteLabelRes = R.string.dornetor_terabyte_translate;

    /**
     * The array index equals the number of divisions by 1024, so the order from bytes up to
     * terabytes must stay as it is.
     */
    private static final int[] unitLabelRes = {
        byteLabelRes,
        kilobyteLabelRes,
        megabyteLabelRes,
        gigabyteLabelRes,
        terabyteLabelRes
    };

    public static String formatDateTime(long deltaTime){
        // A new formatter is built on each call, using the default locale and time zone, and the
        // argument is read as epoch milliseconds.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return date.format(new Date(deltaTime));
    }

    /**
     * The message goes through String.valueOf, so a null message gives an exception whose text is
     * "null".
     */
    public static <T> T requireNonNull(T obj,Object message){
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    //formats a byte count with its unit label
    public static String formatBytes(Context context,long sizeBytes){
        // A null context cannot resolve the unit label, so an empty string is returned instead.
        if (context == null) {
            return "";
        }
        float size = sizeBytes;
        int unit = 0;
        // Divides by 1024 at most 4 times and stops once the value is below 1024. For example,
        // 1572864 bytes becomes 1536 KB and then 1.5 in unit 2, giving "1.5" plus the megabyte
        // label. Values of 1024 TB and above stay in TB.
        for (;unit<4&& 1024.0f<=size;++unit){
            size/=1024.0f;
        }
        try {
            // The raw byte count picks the precision: one decimal below 1 GiB and two at or above
            // it, so 3221225472 bytes gives "3.00" with the gigabyte label. String.format uses the
            // default locale's decimal separator.
            String ret = sizeBytes < 1024L*1024*1024 ? String.format("%.1f",size): String.format("%.2f", size);
            return (ret + ' ' + context.getString(unitLabelRes[unit]));
        } catch (Exception e) {
            return "";
        }
    }
}
