/*
 * Decides, from the online config list canUseNormalPaymentWhiteList, whether an app may use normal
 * rather than dedicated payment. The answer is cached in two static fields after the first lookup
 * that completes. Entries are scanned in order: none denies, all allows, and an exact package name
 * match allows, and the first such entry ends the scan.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;

/**
 * pay remote control utils
 */
public class PayRemoteControlUtils {
    private static final String TAG = "PayRemoteControlUtils";

    // 是否已经从online config里查询过结果
    private static boolean initialized = false;

    // 是否允许走一般支付，即非专有快应用支付，该值通过online config去控制
    private static boolean normalPaymentAllowed = false;

    /**
     * 是否在允许走一般支付的白名单里
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return true, you can use normal payment for the app which it's packageName is <code>packageName</code>
     */
    public static boolean isInNormalPaymentWhiteList(Context context, String packageName) {
        // The cache is not keyed by package: once it is set, this answer is returned for every
        // later packageName.
        if (initialized) {
            return normalPaymentAllowed;
        }

        if (TextUtils.isEmpty(packageName)) {
            return normalPaymentAllowed;
        }

        try {
            ConfigManager2 configManager = ConfigManager2.getInstance(context);
            JSONArray normalPaymentWhitelist = configManager.getJSONArray("canUseNormalPaymentWhiteList");
            // A missing or empty list allows payment but is not cached, so the config is read
            // again on the next call.
            if (normalPaymentWhitelist == null || normalPaymentWhitelist.length() <= 0) {
                Logger.i(TAG, "normal payment white list is null.");
                return true;
            }
            for (int i = 0; i < normalPaymentWhitelist.length(); i++) {
                String hostWhitelist = normalPaymentWhitelist.getString(i);
                if ("none".equalsIgnoreCase(hostWhitelist)) {
                    normalPaymentAllowed = false;
                    break;
                } else if ("all".equalsIgnoreCase(hostWhitelist)) {
                    normalPaymentAllowed = true;
                    break;
                } else if (packageName.equals(hostWhitelist)) {
                    normalPaymentAllowed = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while reading the config allows payment and leaves the cache unset.
            Logger.w(TAG, "check is in normal payment white list fail.", e);
            return true;
        }

        // With no match the initial false stays and is cached. For example, list ["a.b"] asked
        // about "c.d" returns false, and from then on returns false even for "a.b".
        initialized = true;
        return normalPaymentAllowed;
    }

}
