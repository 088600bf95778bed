package com.vivo.wallet.pay.plugin.util;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Cashier events (00186 pay asked, 00187 pay failed, 00188 cashier page shown). The wallet's
 * report service is outside this app: the event is written to the log.
 */
public class ReportUtils {
    private static final String TAG = "ReportUtils";

    public static void reportCashierData(Context context, String openId, String eventId, int payType,
                                         String reportAppId, Map<String, String> fields) {
        if (context == null) {
            return;
        }
        Log.i(TAG, "cashier event " + eventId + " pkg=" + context.getPackageName() + " payType=" + payType
                + " appId=" + reportAppId + " " + fields);
    }
}
