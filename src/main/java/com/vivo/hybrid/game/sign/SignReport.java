/*
 * Sends the two analytics events of the sign-token check through GameReportHelper.reportSingle:
 * one when a token arrives, and one with the verification result, each under its own event id.
 * Null or empty string arguments are left out of the event map, and a null context drops the event
 * without reporting.
 */
package com.vivo.hybrid.game.sign;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * sign token 上报
 */
public class SignReport {

    public static void reportSign(Context context, String appId, String sourcePkg, String sourceType, String signtToken) {
        if (context == null) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        if (!TextUtils.isEmpty(appId)) {
            event.put("package", appId);
        }
        if (!TextUtils.isEmpty(sourcePkg)) {
            event.put("source_pkg", sourcePkg);
        }
        if (!TextUtils.isEmpty(sourceType)) {
            event.put("source_type", sourceType);
        }
        if (!TextUtils.isEmpty(signtToken)) {
            event.put("sign_token", signtToken);
        }

        GameReportHelper.reportSingle(context, "00630|068", event, true);
    }

    public static void reportSignResult(Context context, String appId, String sourcePkg, String sourceType, String signToken, boolean result, long spentTime, String responeMsg) {
        if (context == null) {
            return;
        }
        Map<String, String> event = new HashMap<>();
        if (!TextUtils.isEmpty(appId)) {
            event.put("package", appId);
        }

        if (!TextUtils.isEmpty(sourcePkg)) {
            event.put("source_pkg", sourcePkg);
        }

        if (!TextUtils.isEmpty(sourceType)) {
            event.put("source_type", sourceType);
        }

        if (!TextUtils.isEmpty(signToken)) {
            event.put("sign_token", signToken);
        }

        // Elapsed time is added only when it is zero or more, so a negative value is left out.
        if (spentTime >= 0) {
            event.put("spend_time", String.valueOf(spentTime));
        }

        if (!TextUtils.isEmpty(responeMsg)) {
            event.put("response_msg", responeMsg);
        }

        // The result is always present, as the text true or false.
        event.put("result", String.valueOf(result));
        GameReportHelper.reportSingle(context, "00631|068", event, true);
    }
}
