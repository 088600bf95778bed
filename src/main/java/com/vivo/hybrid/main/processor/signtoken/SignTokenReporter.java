/*
 * Sends two statistics events about sign token handling: one when a token is checked and one with
 * the outcome of its verification. Each method does nothing when the context is null. Otherwise it
 * puts only the non-empty string fields into a parameter map and reports the map under its own
 * event id.
 */
package com.vivo.hybrid.main.processor.signtoken;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class SignTokenReporter {
    /**
     * Every parameter is optional. A null or empty string is left out of the map rather than sent
     * blank, so with all four strings empty the event carries no parameters.
     */
    public static void reportCheckResult(Context context,String rpkPkg,String sourcePkg,
                                         String sourceType, String signToken){
        if(context == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(rpkPkg)) {
            params.put("rpk_package", rpkPkg);
        }
        if (!TextUtils.isEmpty(sourcePkg)) {
            params.put("source_pkg", sourcePkg);
        }
        if (!TextUtils.isEmpty(sourceType)) {
            params.put("source_type", sourceType);
        }
        if (!TextUtils.isEmpty(signToken)) {
            params.put("sign_token", signToken);
        }
        StatisticsReporter.reportEvent(context, "00660|022", params, true);
    }

    public static void reportVerifyResult(Context context,String rpkPkg,String sourcePkg,
                                         String sourceType, String signToken,boolean result,
                                          long spendTime,String msg){
        if(context == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(rpkPkg)) {
            params.put("rpk_package", rpkPkg);
        }
        if (!TextUtils.isEmpty(sourcePkg)) {
            params.put("source_pkg", sourcePkg);
        }
        if (!TextUtils.isEmpty(sourceType)) {
            params.put("source_type", sourceType);
        }
        if (!TextUtils.isEmpty(signToken)) {
            params.put("sign_token", signToken);
        }
        // A negative spendTime drops spend_time, so passing -1 leaves the field out while 0 is
        // still sent as "0".
        if(spendTime >= 0){
            params.put("spend_time", String.valueOf(spendTime));
        }
        if (!TextUtils.isEmpty(msg)) {
            params.put("response_msg", msg);
        }
        // result is always present, as "true" or "false", even when every other field was omitted.
        params.put("result", String.valueOf(result));
        StatisticsReporter.reportEvent(context, "00661|022", params, true);
    }
}
