/*
 * Returns an empty string for any TelephonyManager argument, which is never read, after logging
 * one verbose line.
 */
package com.vivo.fake.utils;

import android.telephony.TelephonyManager;
import android.util.Log;

public class FakeUtils {
    private static final String TAG = "FakeUtils";

    /**
     * 获取手机Manager返回的定制值
     */
    public static String getFakeInfo(TelephonyManager telephonyManager) {
        Log.v(TAG, "use getFakeInfoForTelephonyManager return \"\" ");
        return "";
    }
}
