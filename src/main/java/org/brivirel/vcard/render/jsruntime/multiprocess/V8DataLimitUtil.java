/*
 * Checks the size of V8 data for a card. Null passes, and more than 100000 characters records
 * error "2" and logs.
 */
package org.brivirel.vcard.render.jsruntime.multiprocess;

import org.brivirel.vcard.model.CardInfo;
import org.brivirel.vcard.stat.CardStatistics;
import org.brivirel.card.sdk.utils.CardLogger;

public class V8DataLimitUtil {
    private static String logTag = "V8DataLimitUtil";

    public static boolean checkDataLimit(String v8Data, CardInfo cardInfo) {
        if (v8Data == null) {
            return true;
        }
        if (v8Data.length() > 100000) {
            CardStatistics.getInstance().recordError(cardInfo, "2", (Exception) null);
            CardLogger.error(logTag, "checkData fail v8Data.length:" + v8Data.length());
        }
        // Only data shorter than 150000 characters passes: 120000 is reported yet accepted, 150000
        // is rejected.
        return v8Data.length() < 150000;
    }
}
