/*
 * Sends the statistics events for a url-scheme jump: one when server verification starts and one
 * with its outcome, both keyed by the jump token as a session id. Each method does nothing for a
 * null context and leaves out any empty string parameter.
 */
package com.vivo.hybrid.main.processor.urlscheme;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.ui.StatisticsReporter;

import java.util.HashMap;
import java.util.Map;

public class UrlSchemeReporter {
    public static void reportJumpStart(Context context,String jumpToken,String appId,String sourcePkg){
        if(context == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(jumpToken)) {
            params.put("jump_session_id", jumpToken);
        }
        if (!TextUtils.isEmpty(appId)) {
            params.put("rpk_package", appId);
        }
        if (!TextUtils.isEmpty(sourcePkg)) {
            params.put("source_package", sourcePkg);
        }
        StatisticsReporter.reportEvent(context, "00568|022", params, true);
    }

    public static void reportJumpResult(Context context,String jumpToken,String appId,String sourcePkg,
                                        boolean result,int resultCode,String msg,long spendTime){
        if(context == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(jumpToken)) {
            params.put("jump_session_id", jumpToken);
        }
        if (!TextUtils.isEmpty(appId)) {
            params.put("rpk_package", appId);
        }
        if (!TextUtils.isEmpty(sourcePkg)) {
            params.put("source_package", sourcePkg);
        }
        // Only a negative spendTime is dropped. VerifyService passes 0 in the intent-null case,
        // and that is still sent as spend_time "0".
        if(spendTime >= 0){
            params.put("spend_time", String.valueOf(spendTime));
        }
        if (!TextUtils.isEmpty(msg)) {
            params.put("response_msg", String.valueOf(msg));
        }
        // result and response_code are always sent, so a call with a null msg still carries, for
        // example, result "false" and response_code "20000".
        params.put("result", String.valueOf(result));
        params.put("response_code", String.valueOf(resultCode));
        StatisticsReporter.reportEvent(context, "00567|022", params, true);
    }
}
